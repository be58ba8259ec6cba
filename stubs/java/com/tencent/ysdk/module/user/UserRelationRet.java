// Stand-in for YSDK (sign-in and billing service): a relation answer, which the channel only logs.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
