/*
 * Holds an account's identifier together with a string giving its type.
 */
package com.welronor.onering.core.domain

data class Account(val id: String, val idType: String)
