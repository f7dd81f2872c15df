// Stand-in for the Brother print SDK, which no registry serves: the label types that the app names.
package com.brother.ptouch.sdk;

public class LabelInfo {

    /** The QL label types; a print's labelNameIndex is one of their ordinals. */
    public enum QL700 {
        W62RB,
        W62,
        W29
    }
}
