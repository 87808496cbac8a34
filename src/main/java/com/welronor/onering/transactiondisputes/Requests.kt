package com.welronor.onering.transactiondisputes

import java.io.File
import java.util.Base64

/**
 * 5 * 1024 * 1024 = 5,242,880 bytes (5 MiB).
 */
const val MaxFileSize = 5 * 1024 * 1024

/**
 * Read the contents of a file and return url-safe and padding-less base 64 encoded bytes
 * as a string.
 */
fun encodeFileToBase64(file: File): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(file.readBytes())
