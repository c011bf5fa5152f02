/*
 * Extension on DummyProduct that returns an empty string for every receiver.
 */
package unnamed

fun DummyProduct.getPrice(): String {
    return ""
}
