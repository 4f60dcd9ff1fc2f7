// Stand-in for the umeng sharing SDK, which no registry serves: a service that shares nothing.
package com.umeng.socialize.controller;

public interface UMSocialService {
}
