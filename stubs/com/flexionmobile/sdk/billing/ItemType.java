/* Stand-in for Flexion's ItemType: the one type the stand-in sells. */
package com.flexionmobile.sdk.billing;

public enum ItemType {
    IN_APP
}
