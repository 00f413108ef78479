package app.core.coroutines

import app.comments.model.CommentsRepository
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The context of the app's own coroutines: a failure is printed, not thrown at the app.
 */
val AppScope: CoroutineContext = CommentsRepository.ExceptionHandler(CoroutineExceptionHandler)
