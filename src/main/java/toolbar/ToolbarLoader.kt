package toolbar

/** Another name the files call the keyboard helper by. */
typealias ToolbarLoader = keyboard.KeyboardUtils
