/*
 * Keeps one process-wide billing helper; the first productList given to getInstance is kept and
 * later lists are ignored. Creation logs a connect call, and setup state is published as read-only
 * LiveData over a private mutable source.
 */
package unnamed

import android.app.Activity
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class IAPHelper private constructor(private val productList: List<String>) {
    companion object {
        const val TAG = "IAPHelper"

        @Volatile
        private var instance: IAPHelper? = null

        @JvmStatic
        fun getInstance(productList: List<String>, ): IAPHelper =
            instance ?: synchronized(this) {
                // Rechecking under the lock stops two threads that both saw null from creating
                // separate instances.
                instance ?: IAPHelper(productList).also { instance = it }
            }
    }

    var productDetailsList: Map<String, DummyProduct> = mutableMapOf()

    private val _isBillingSetUpDone = MutableLiveData<Boolean>()
    val billingSetUpState: LiveData<Boolean> = _isBillingSetUpDone

    init {
        connect()
    }

    private fun connect() {
        Log.v(TAG, "connect")
    }

    fun destroy() {
    }

    suspend fun querySkuDetails() {
    }

    suspend fun canBuyProduct(productId: String): Boolean {
        return false
    }

    suspend fun buyProduct(productIds: List<String>, activity: Activity) {
    }

    suspend fun refreshPurchases() {
    }

    fun billingIsSupported(): Boolean {
        return false
    }
}
