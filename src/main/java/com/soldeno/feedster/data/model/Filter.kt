/*
 * A named filter entry whose checked and beta flags can change after creation.
 */
package com.soldeno.feedster.data.model

data class Filter(val id: Int, val name: String, val type: FilterType?,
                  var checked: Boolean, var beta: Boolean = false)
