package nl.brileto.designtest.extensions

// Index of each compound drawable in TextView.compoundDrawables
enum class CompoundDrawableLocations(val number: Int) {
    LEFT(0), TOP(1), RIGHT(2), BOTTOM(3)
}
