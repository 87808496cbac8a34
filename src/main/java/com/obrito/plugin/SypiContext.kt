package com.obrito.plugin

/**
 * The plug-in's state hub as the Kotlin screens name it: the same class as [PlugInManager].
 */
typealias SypiContext = PlugInManager
