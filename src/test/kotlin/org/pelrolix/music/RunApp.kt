package org.pelrolix.music

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/** The start: boots MainActivity under Robolectric against the stand-in server and saves what it shows. */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val r = JUnitCore.runClasses(MainActivityTest::class.java)
        r.failures.forEach { println(it.trace) }
        println("ran ${r.runCount}, failed ${r.failureCount}; screenshot in ${System.getProperty("screenshotDir")}")
        exitProcess(if (r.wasSuccessful()) 0 else 1)
    }
}
