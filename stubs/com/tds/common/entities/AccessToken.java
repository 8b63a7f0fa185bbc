// Stand-in for the sign-in SDK's access token: the sign-in stand-in hands out a new one per sign-in.
package com.tds.common.entities;

public class AccessToken {
}
