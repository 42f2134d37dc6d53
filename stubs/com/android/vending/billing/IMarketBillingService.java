/*
 * The store's billing service interface (stand-in: the store is not to be had here). One call,
 * sendBillingRequest, takes a request bundle and answers with a bundle. The Stub is an
 * in-process binder: asInterface gives the service object itself.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {

		public static IMarketBillingService asInterface(IBinder binder) {
			return (IMarketBillingService) binder;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
