// Stand-in for the umeng sharing SDK, which no registry serves: hands out a service that shares nothing.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService() {
		};
	}
}
