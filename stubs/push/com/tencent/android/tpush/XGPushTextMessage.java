// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves.
// The app reads no member of a pass-through text message.
package com.tencent.android.tpush;

/**
 * 透传消息
 */
public class XGPushTextMessage {
}
