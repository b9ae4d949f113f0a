package com.talvomex.data

/**
 * One priced row of the booking details cart. flag 1 marks a test, which also counts toward the
 * sub amount.
 */
class CartModel(var name: String?, var price: Double?, var flag: Int?)
