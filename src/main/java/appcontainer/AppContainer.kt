package appcontainer

/** The app container, under the package some files import it from. */
typealias AppContainer = container.AppContainer
