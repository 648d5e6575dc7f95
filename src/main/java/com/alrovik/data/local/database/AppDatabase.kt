/*
 * A Room database with one cart table that two DAOs share. CartDao sees only the delivery rows
 * (is_dinein = 0), and DineinCartItemDao sees only the dine-in rows (is_dinein = 1).
 */
package com.alrovik.data.local.database

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Update
import com.alrovik.data.model.CartItem
import com.alrovik.data.model.CartSummary

/** The cart, kept on the device. Room rejects its queries on the main thread. */
@Database(entities = [CartItem::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun cartDao(): CartDao?
    abstract fun dineinCartItemDao(): DineinCartItemDao?
}

@Dao
interface CartDao {
    /** The restaurant of the cart's items, -1 for an empty cart. */
    @Query("SELECT COALESCE(MAX(restaurant_id), -1) FROM cart WHERE is_dinein = 0")
    fun getRestaurantId(): Int

    /**
     * Both sums fall back to 0 on an empty cart, so one row is still returned. For example, 2 of
     * 3.50 and 1 of 4.00 give a total of 11.00 and 3 items.
     */
    @Query("SELECT COALESCE(SUM(price * quantity), 0) AS total, COALESCE(SUM(quantity), 0) AS items FROM cart WHERE is_dinein = 0")
    fun getCartSummary(): CartSummary?

    @Query("SELECT * FROM cart WHERE is_dinein = 0")
    fun getItems(): List<CartItem>

    /**
     * Null when that menu item is not in the delivery cart.
     */
    @Query("SELECT * FROM cart WHERE is_dinein = 0 AND menu_id = :menuId")
    fun getItem(menuId: Int): CartItem?

    @Insert
    fun insert(item: CartItem)

    @Update
    fun update(item: CartItem)

    @Delete
    fun delete(items: List<CartItem>)

    /**
     * Empties only the delivery cart; the dine-in rows stay.
     */
    @Query("DELETE FROM cart WHERE is_dinein = 0")
    fun nukeTable()
}

@Dao
interface DineinCartItemDao {
    /**
     * The same sums as CartDao.getCartSummary, taken over the dine-in rows only.
     */
    @Query("SELECT COALESCE(SUM(price * quantity), 0) AS total, COALESCE(SUM(quantity), 0) AS items FROM cart WHERE is_dinein = 1")
    fun getCartSummary(): CartSummary?

    @Query("SELECT * FROM cart WHERE is_dinein = 1")
    fun getItems(): List<CartItem>
}
