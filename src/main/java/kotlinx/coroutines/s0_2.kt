package kotlinx.coroutines

/** The dispatcher the files name s0_2.c: CPU work. */
object s0_2 {
    val c: CoroutineDispatcher = Dispatchers.Default
}
