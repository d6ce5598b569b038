/*
 * Supplies the Retrofit instance that NetworkConfig returns on each read.
 */
package app.network

import retrofit2.Retrofit

interface NetworkCallback {
   fun getRetrofit(): Retrofit
}
