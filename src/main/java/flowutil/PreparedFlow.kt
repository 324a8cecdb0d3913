package flowutil

import kotlinx.coroutines.flow.Flow

/** The flow a list collects, as it is. */
fun <T> preparedFlow(flow: Flow<T>): Flow<T> = flow
