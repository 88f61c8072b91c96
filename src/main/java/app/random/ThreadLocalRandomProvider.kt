/*
 * Returns the calling thread's ThreadLocalRandom as the Random from d().
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import ub.a_2

class ThreadLocalRandomProvider : a_2() {
    override fun d(): Random = ThreadLocalRandom.current()
}
