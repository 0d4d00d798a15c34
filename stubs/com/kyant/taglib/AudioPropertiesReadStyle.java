// Stands in for TagLib's read style (com.kyant.taglib, not served): how thoroughly the length is measured.
package com.kyant.taglib;

public enum AudioPropertiesReadStyle {
    Fast,
    Average,
    Accurate
}
