// Stand-in for the Umeng update SDK's answer details: the stand-in service never has an update to describe.
package com.umeng.update;

public class UpdateResponse {
}
