/* 絵文字入力: テキスト欄にフォーカスが来たらアプリのダイアログを開き、入力された文字を書き戻す */
var emojiInputTarget = null;
function setAction() {
	var fields = document.querySelectorAll("input[type=text], input:not([type]), textarea");
	for (var i = 0; i < fields.length; i++) {
		fields[i].addEventListener("focus", function() {
			emojiInputTarget = this;
			location.href = "app:emoji:showDialog:" + encodeURIComponent(this.value);
		}, false);
	}
}
function setValue(text) {
	if (emojiInputTarget != null) {
		emojiInputTarget.value = text;
	}
}
function initFocus() {
	if (emojiInputTarget != null) {
		emojiInputTarget.blur();
	}
}
