package co.mobiwise.materialintro.shape;

// Stand-in for MaterialIntroView's co.mobiwise.materialintro.shape.Focus: how large the spot on
// the target is.

public enum Focus {
    MINIMUM
}
