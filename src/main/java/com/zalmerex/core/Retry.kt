package com.zalmerex.core

import kotlin.math.pow
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

/**
 * Runs [block] up to [times] times, as long as it fails with an error accepted by [predicate].
 * Waits 1.5^attempt seconds between attempts.
 */
suspend fun <R> retry(
    times: Int = 5,
    predicate: (Throwable) -> Boolean = { true },
    block: suspend () -> Result<R>,
): Result<R> {
    // The last attempt runs outside the loop so its result is returned as is, without a predicate
    // check or a delay after it.
    repeat(times - 1) {
        val result = block()
        val e = result.exceptionOrNull() ?: return result
        if (!predicate(e)) return result
        // Delays grow from 1s: 1s, 1.5s, 2.25s, 3.375s for the default five attempts.
        delay(1.seconds * 1.5.pow(it))
    }

    return block()
}
