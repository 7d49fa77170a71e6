/*
 * Exception that carries an integer count in needMoreCount for whoever catches it.
 */
package com.soldeno.feedster

class CountException(val needMoreCount: Int) : Exception()
