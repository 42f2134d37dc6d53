/*
 * Holds one login flag for the whole process, false at start, which callers read and change
 * through the single instance from getInstance.
 */
package jp.co.torrevia.android.appxcroozeditor;

public class LoginSingleton {
    static private LoginSingleton loginSingleton = new LoginSingleton();
    static private boolean loginStatus = false;

    private LoginSingleton() {}

    public static LoginSingleton getInstance() {
        return loginSingleton;
    }

    public boolean isLoginStatus(){
        return loginStatus;
    }

    public void setLoginStatus(boolean status){
        loginStatus = status;
    }
}
