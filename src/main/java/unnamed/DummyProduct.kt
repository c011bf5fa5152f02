/*
 * Immutable value holder for a product's price, kept as text.
 */
package unnamed

data class DummyProduct(
    val price: String,
)
