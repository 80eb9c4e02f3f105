package co.mobiwise.materialintro.shape;

// Stand-in for MaterialIntroView's co.mobiwise.materialintro.shape.FocusGravity: where on the
// target the spot sits.

public enum FocusGravity {
    CENTER
}
