/*
 * Request of a given type; the one-argument form uses PlugInManager.getInstance().
 */
package com.obrito.plugin

class SypiRequest(
        sypi: PlugInManager,
        requestType: String
) : BaseApiRequest(sypi, requestType) {

    constructor(requestType: String) : this(PlugInManager.getInstance(), requestType)
}
