package nl.brileto.designtest.support.icons

/**
 * Material Design Iconic Font icons (fonts/Material-Design-Iconic-Font.otf), looked up before MaterialIcons.
 * It holds no names yet: every icon name the app itself uses has a glyph in MaterialIcons.
 */
object MaterialIconincIcons {

    val characters = mapOf<String, Char>(
    )
}
