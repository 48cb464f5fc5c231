// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves.
// The app reads no member of a shown-notification result.
package com.tencent.android.tpush;

/**
 * 通知已在通知栏展示
 */
public class XGPushShowedResult {
}
