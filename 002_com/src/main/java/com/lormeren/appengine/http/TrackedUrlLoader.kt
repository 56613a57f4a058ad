/*
 * Loads a request through UrlLoader and turns the raw result into either a Gson-deserialized
 * object or a LoadError, recording progress in LoadMetrics. execute marks the start in the metrics
 * and hands a Response.Caller to the UrlLoader. Inside that caller it sorts the result: a 200 with
 * a non-empty body is parsed, while a 200 with an empty or null body, or a transport error,
 * becomes a LoadError. Every execute on one instance reports into the same metrics object.
 */
package com.lormeren.appengine.http

import com.google.gson.Gson

/**
 * This class will load an url content, deserialize the response body and return
 * load metrics.
 *
 * The load success and error has two different client callerd: onSuccess and
 * onFailure. The onSuccess block will return the response body content
 * deserialized in an object specified in param classOfT.
 *
 * The onFailure block will return a LoadError which specifies the status and
 * the error message, if exists.
 */
class TrackedUrlLoader(request: Request, timeoutInSec: Int?) {

    /**
     * Built once per loader, so repeated execute calls go through the same UrlLoader.
     */
    private var urlLoader: UrlLoader = UrlLoader(request, timeoutInSec)

    /**
     * Describes a failed load: its status and, if any, an error message.
     */
    class LoadError(val status: LoadStatus, val msg: String? = null)

    /**
     * Public and replaceable; callers read it to see how the load went.
     */
    var metrics: LoadMetrics = LoadMetrics()

    /**
     * This method loads the url content, deserialize the response body and
     * returns the result through 2 different callers:
     *
     * onSuccess : this block is called in case of a successful load. In this
     * block, it will return the deserialized object, parameterized by T
     * generic type.
     *
     * onFailure: this block is called in case of an error ocurred during the
     * load. In this block, it will return the LoadError object, which specifies
     * the status and the error message, if exists.
     */
    fun <T> execute(
        classOfT: Class<T>,
        onSuccess: (T) -> Unit,
        onFailure: (LoadError) -> Unit
    ) {
        // Recorded before the request is issued, ahead of any outcome report.
        metrics.onLoadStarted()
        urlLoader.execute(Response.Caller { result ->
            run {
                val responseBody = result.body
                // Only HTTP 200 counts as a response to parse. Any other status goes to the error
                // branch when result.error is set, or to the generic branch when it is not.
                if (result.httpStatus == 200) {
                    when {
                        responseBody != null -> {
                            when {
                                // Gson returns null for empty input, so this check keeps onSuccess
                                // from receiving null for an empty body.
                                responseBody.isEmpty() -> {
                                    // Error loading empty response body
                                    LoadError(LoadStatus.EMPTY_RESPONSE_BODY_ERROR)
                                        .let {
                                            metrics
                                                .onLoadError(it.status)
                                            onFailure(it)
                                        }
                                }
                                else -> {
                                    // Success, let's deserial the response body
                                    // content
                                    val t = try {
                                        val gson = Gson()
                                        gson
                                            .fromJson(responseBody, classOfT)
                                    } catch (ex: Exception) {
                                        LoadError(LoadStatus.DESERIALIZING_ERROR)
                                            .let {
                                                metrics
                                                    .onLoadError(it.status)
                                                onFailure(it)
                                            }
                                        return@Caller
                                    }
                                    // This call sits outside the try, so an exception thrown by
                                    // onSuccess itself is not reported as DESERIALIZING_ERROR.
                                    metrics.onLoadSuccess()
                                    onSuccess(t)
                                }
                            }
                        }
                        else -> {
                            // Error loading nill response body
                            LoadError(LoadStatus.NULL_RESPONSE_BODY_ERROR)
                                .let {
                                    metrics
                                        .onLoadError(it.status)
                                    onFailure(it)
                                }
                        }
                    }
                }
                else if (result.error != null) {
                    // Maps the loader's error to a LoadError that carries its message, reports it
                    // to metrics, then notifies the caller.
                    result
                        .error
                        ?.toLoadError()
                        ?.let {
                            metrics.onLoadError(it.status)
                            onFailure(it)
                        }
                } else {
                    // Neither a 200 status nor an error: the caller still gets an ERROR with an
                    // empty message, built through the same mapping.
                    onFailure(
                        Response.ResponseError(
                            Response.ResponseErrorStatus.GENERIC_ERROR,
                            ""
                        )
                            .toLoadError()
                            .also { metrics.onLoadError(it.status) }
                    )
                }
            }
        })
    }

    /**
     * TIMEOUT stays TIMEOUT and GENERIC_ERROR becomes ERROR, both keeping the message; a null
     * status also becomes ERROR but drops the message.
     */
    private fun Response.ResponseError.toLoadError() =
        when (status) {
            null -> LoadError(LoadStatus.ERROR)
            Response.ResponseErrorStatus.TIMEOUT -> LoadError(
                LoadStatus.TIMEOUT,
                msg
            )
            Response.ResponseErrorStatus.GENERIC_ERROR -> LoadError(
                LoadStatus.ERROR,
                msg
            )
        }

}
