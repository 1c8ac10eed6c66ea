/*
 * Keeps the operator app's shop data in one on-device SQLite file: products, favorites with
 * images, bills with their lines, stock audits with their lines, and a one-row store profile and
 * printer setting. As a SQLiteOpenHelper it builds and seeds the tables in onCreate. On every
 * open, onOpen re-creates the favorites and audit tables if absent, adds the printer routing
 * columns and reseeds favorites when none exist, so the schema is complete before any query runs.
 * Most public methods lock on the instance and map cursor columns by position into data-model
 * objects. Product reads merge in favorite flags and image URIs, and bill and audit saves write
 * header, lines and stock changes in one transaction.
 */
package com.renbelio.operator.data.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.renbelio.operator.data.model.CreateOperatorBillRequest
import com.renbelio.operator.data.model.CreateOperatorBillResponse
import com.renbelio.operator.data.model.OperatorBillLine
import com.renbelio.operator.data.model.OperatorBillSummaryDto
import com.renbelio.operator.data.model.ProductDto
import com.renbelio.operator.data.model.StockAuditReportItemDto
import com.renbelio.operator.data.model.StockAuditSessionSummaryDto
import com.renbelio.operator.data.model.SubmitStockAuditRequest
import com.renbelio.operator.data.model.SubmitStockAuditResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocalStoreDatabase @Inject constructor(
    @ApplicationContext context: Context
) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Every statement, the create paths in onCreate and onOpen, and all queries build their table
     * names from these constants.
     */
    companion object {
        const val DATABASE_NAME = "renbelio_local.db"
        const val DATABASE_VERSION = 1

        // Table Names
        private const val TABLE_STORE_PROFILE = "store_profile"
        private const val TABLE_PRINTER_CONFIG = "printer_config"
        private const val TABLE_PRODUCTS = "local_products"
        private const val TABLE_BILLS = "local_bills"
        private const val TABLE_BILL_ITEMS = "local_bill_items"
        private const val TABLE_FAVORITES = "local_favorites"
        private const val TABLE_STOCK_AUDITS = "local_stock_audits"
        private const val TABLE_STOCK_AUDIT_ITEMS = "local_stock_audit_items"
    }

    /**
     * Runs only when the database file does not exist yet, and the helper calls onOpen right after
     * it. The routing columns and the favorites check in onOpen therefore also apply to a new
     * install. Tables are created before any seeding, and products are seeded before favorites
     * because the favorites seed reads product ids.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Bill lines, favorites and audit lines store the AUTOINCREMENT id as productId with no
        // foreign key. Deleting a product leaves those references in place, except the favorites
        // row that deleteProduct removes.
        val createProducts = """
            CREATE TABLE $TABLE_PRODUCTS (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                name TEXT NOT NULL,
                marathiName TEXT,
                barcode TEXT,
                stock REAL DEFAULT 0,
                uom TEXT DEFAULT 'PCS',
                price REAL NOT NULL,
                mrp REAL NOT NULL,
                purchasePrice REAL DEFAULT 0,
                hsn TEXT,
                cgst REAL DEFAULT 0,
                sgst REAL DEFAULT 0,
                igst REAL DEFAULT 0,
                batchNo TEXT,
                expiryDate TEXT,
                createdAt TEXT DEFAULT CURRENT_TIMESTAMP
            )
        """.trimIndent()
        db.execSQL(createProducts)

        // billNo is UNIQUE, so a repeated number makes createBill's insert return -1, and that
        // method then throws and rolls back. Amounts are stored as the request gives them and are
        // not recomputed here.
        val createBills = """
            CREATE TABLE $TABLE_BILLS (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                billNo TEXT NOT NULL UNIQUE,
                billDate TEXT NOT NULL,
                billType TEXT DEFAULT 'Tax',
                customerId INTEGER DEFAULT 0,
                customerName TEXT,
                customerMobile TEXT,
                grossAmount REAL NOT NULL,
                discountPercent REAL DEFAULT 0,
                discountAmount REAL DEFAULT 0,
                taxAmount REAL DEFAULT 0,
                roundOff REAL DEFAULT 0,
                finalAmount REAL NOT NULL,
                paymentMode TEXT NOT NULL,
                paidAmount REAL NOT NULL,
                dueAmount REAL DEFAULT 0,
                itemCount INTEGER NOT NULL,
                notes TEXT
            )
        """.trimIndent()
        db.execSQL(createBills)

        // billId holds the local_bills row id, and getBillDetail reads the lines back by it, in id
        // order, which is insertion order.
        val createBillItems = """
            CREATE TABLE $TABLE_BILL_ITEMS (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                billId INTEGER NOT NULL,
                productId INTEGER,
                name TEXT NOT NULL,
                barcode TEXT,
                quantity REAL NOT NULL,
                rate REAL NOT NULL,
                mrp REAL,
                uom TEXT,
                hsn TEXT,
                discountPercent REAL DEFAULT 0,
                discountAmount REAL DEFAULT 0,
                cgstRate REAL DEFAULT 0,
                cgstAmount REAL DEFAULT 0,
                sgstRate REAL DEFAULT 0,
                sgstAmount REAL DEFAULT 0,
                igstRate REAL DEFAULT 0,
                igstAmount REAL DEFAULT 0,
                totalAmount REAL NOT NULL,
                batchNo TEXT,
                expiryDate TEXT
            )
        """.trimIndent()
        db.execSQL(createBillItems)

        // CHECK (id = 1) allows at most one row. The seed below creates it, and saveStoreProfile
        // only updates it.
        val createStoreProfile = """
            CREATE TABLE $TABLE_STORE_PROFILE (
                id INTEGER PRIMARY KEY CHECK (id = 1),
                shopName TEXT NOT NULL,
                address TEXT,
                phone TEXT,
                gstin TEXT,
                headerText TEXT,
                footerText TEXT
            )
        """.trimIndent()
        db.execSQL(createStoreProfile)

        // This table follows the same one-row rule. printerConfig also reads routing columns that
        // are not declared here; ensurePrinterConfigColumns adds them on every open.
        val createPrinterConfig = """
            CREATE TABLE $TABLE_PRINTER_CONFIG (
                id INTEGER PRIMARY KEY CHECK (id = 1),
                printerType TEXT DEFAULT 'BLUETOOTH',
                bluetoothMac TEXT,
                bluetoothName TEXT,
                paperWidth INTEGER DEFAULT 58,
                autoPrint INTEGER DEFAULT 1
            )
        """.trimIndent()
        db.execSQL(createPrinterConfig)

        // IF NOT EXISTS matches the statement in onOpen, so either one may create the table first.
        // productId as PRIMARY KEY keeps one row per product, and the CONFLICT_IGNORE and
        // CONFLICT_REPLACE inserts below rely on that key.
        val createFavorites = """
            CREATE TABLE IF NOT EXISTS $TABLE_FAVORITES (
                productId INTEGER PRIMARY KEY,
                sortOrder INTEGER DEFAULT 0,
                imageUri TEXT
            )
        """.trimIndent()
        db.execSQL(createFavorites)

        // Create Stock Audit Headers Table
        val createStockAuditHeaders = """
            CREATE TABLE IF NOT EXISTS $TABLE_STOCK_AUDITS (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                auditNo TEXT NOT NULL UNIQUE,
                auditDate TEXT NOT NULL,
                auditorName TEXT,
                totalAudited INTEGER NOT NULL,
                matchedCount INTEGER NOT NULL,
                mismatchCount INTEGER NOT NULL,
                totalShortageQty REAL DEFAULT 0,
                totalSurplusQty REAL DEFAULT 0,
                netDifferenceValue REAL DEFAULT 0,
                notes TEXT,
                status TEXT DEFAULT 'Completed',
                autoAdjusted INTEGER DEFAULT 0
            )
        """.trimIndent()
        // These audit definitions must stay identical to createStockAuditTables, which onOpen
        // runs. With IF NOT EXISTS, whichever statement runs first fixes the columns, and the
        // other does nothing.
        db.execSQL(createStockAuditHeaders)

        // Create Stock Audit Line Items Table
        val createStockAuditItems = """
            CREATE TABLE IF NOT EXISTS $TABLE_STOCK_AUDIT_ITEMS (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                auditId INTEGER NOT NULL,
                productId INTEGER,
                itemName TEXT NOT NULL,
                barcode TEXT,
                systemStock REAL NOT NULL,
                countedStock REAL NOT NULL,
                differenceQty REAL NOT NULL,
                unitPrice REAL NOT NULL,
                differenceValue REAL NOT NULL,
                status TEXT NOT NULL,
                uom TEXT DEFAULT 'PCS'
            )
        """.trimIndent()
        // auditId holds the local_stock_audits row id. differenceQty, differenceValue and status
        // are stored as submitted and are read back by the audit reports.
        db.execSQL(createStockAuditItems)

        // Seed default store profile
        val storeValues = ContentValues().apply {
            // The fixed id 1 satisfies the CHECK constraint and is the row that every profile read
            // and update targets with WHERE id = 1.
            put("id", 1)
            put("shopName", "My Retail Store")
            put("address", "Main Market Road")
            put("phone", "")
            put("gstin", "")
            put("headerText", "RenbeLio Mobile Billing")
            put("footerText", "Thank you! Visit again.")
        }
        // insert returns -1 on failure instead of throwing. A failed seed leaves the table empty,
        // and storeProfile then returns a default-constructed StoreProfile.
        db.insert(TABLE_STORE_PROFILE, null, storeValues)

        // Seed default printer config
        val printerValues = ContentValues().apply {
            put("id", 1)
            put("printerType", "BLUETOOTH")
            put("bluetoothMac", "")
            put("bluetoothName", "")
            put("paperWidth", 58)
            put("autoPrint", 1)
        }
        // The printer defaults mirror the column DEFAULTs. The routing columns are still absent at
        // this point; onOpen adds them right after onCreate finishes.
        db.insert(TABLE_PRINTER_CONFIG, null, printerValues)

        // Seed some sample retail items
        seedSampleProducts(db)
        // A second call follows from onOpen immediately after onCreate, and its count check finds
        // these rows, so that call adds nothing.
        seedDefaultFavoritesIfEmpty(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Each step here can repeat without effect once the schema is in place: CREATE TABLE IF NOT
     * EXISTS, ALTER TABLE calls whose duplicate-column error is caught, and a seed guarded by a
     * row count.
     */
    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        // Verify/create favorites table on open immediately
        db.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_FAVORITES (productId INTEGER PRIMARY KEY, sortOrder INTEGER DEFAULT 0, imageUri TEXT)")
        // Verify/create stock audit tables on open immediately
        createStockAuditTables(db)
        // Ensure default printer routing columns exist
        ensurePrinterConfigColumns(db)
        // Because this runs on every open, removing every favorite brings up to 16 product rows
        // back as favorites the next time the database opens.
        seedDefaultFavoritesIfEmpty(db)
    }

    /**
     * Each ALTER is attempted, and its exception is caught when the column already exists. Any
     * other ALTER failure is caught the same way and leaves that column absent. printerConfig
     * copes with an absent column through colStr and colInt.
     */
    private fun ensurePrinterConfigColumns(db: SQLiteDatabase) {
        val columnsToAdd = listOf(
            "billPrinterTarget TEXT",
            "billPcPrinterName TEXT",
            "barcodePrinterTarget TEXT DEFAULT 'BLUETOOTH'",
            "barcodeBluetoothMac TEXT",
            "barcodeBluetoothName TEXT",
            "barcodePcPrinterName TEXT"
        )
        for (colSql in columnsToAdd) {
            try {
                // SQLite fills the existing id = 1 row with each column's DEFAULT. The barcode
                // target gets 'BLUETOOTH' and the rest get NULL, so the bill target falls back to
                // the stored printerType.
                db.execSQL("ALTER TABLE $TABLE_PRINTER_CONFIG ADD COLUMN $colSql")
            } catch (e: Exception) {
                // Column already exists
            }
        }
    }

    /**
     * This repeats the onCreate definitions. On a new install the onCreate tables exist first and
     * both statements here do nothing; otherwise these statements create the tables.
     */
    private fun createStockAuditTables(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $TABLE_STOCK_AUDITS (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                auditNo TEXT NOT NULL UNIQUE,
                auditDate TEXT NOT NULL,
                auditorName TEXT,
                totalAudited INTEGER NOT NULL,
                matchedCount INTEGER NOT NULL,
                mismatchCount INTEGER NOT NULL,
                totalShortageQty REAL DEFAULT 0,
                totalSurplusQty REAL DEFAULT 0,
                netDifferenceValue REAL DEFAULT 0,
                notes TEXT,
                status TEXT DEFAULT 'Completed',
                autoAdjusted INTEGER DEFAULT 0
            )
            """.trimIndent()
        )
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $TABLE_STOCK_AUDIT_ITEMS (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                auditId INTEGER NOT NULL,
                productId INTEGER,
                itemName TEXT NOT NULL,
                barcode TEXT,
                systemStock REAL NOT NULL,
                countedStock REAL NOT NULL,
                differenceQty REAL NOT NULL,
                unitPrice REAL NOT NULL,
                differenceValue REAL NOT NULL,
                status TEXT NOT NULL,
                uom TEXT DEFAULT 'PCS'
            )
            """.trimIndent()
        )
    }

    private fun seedSampleProducts(db: SQLiteDatabase) {
        val samples = listOf(
            arrayOf("Fresh Milk 500ml", "8901234567890", "30.0", "32.0", "50.0", "PKT", "0.0", "0.0", "ताजे दूध"),
            arrayOf("Wheat Bread 400g", "8901234567891", "45.0", "50.0", "30.0", "PKT", "0.0", "0.0", "ब्रेड"),
            arrayOf("Sunflower Oil 1L", "8901234567892", "140.0", "160.0", "25.0", "LTR", "2.5", "2.5", "सूर्यफूल तेल"),
            arrayOf("Basmati Rice Premium 1kg", "8901234567893", "95.0", "110.0", "40.0", "KG", "2.5", "2.5", "बासमती तांदूळ"),
            arrayOf("Sugar Refined 1kg", "8901234567894", "44.0", "48.0", "60.0", "KG", "2.5", "2.5", "साखर"),
            arrayOf("Tea Powder Gold 250g", "8901234567895", "120.0", "135.0", "35.0", "PKT", "2.5", "2.5", "चहा पावडर"),
            arrayOf("Mineral Water 1L", "8901234567896", "20.0", "20.0", "100.0", "BTL", "9.0", "9.0", "मिनरल वॉटर"),
            arrayOf("Bathing Soap 100g", "8901234567897", "38.0", "42.0", "45.0", "PCS", "9.0", "9.0", "अंघोळीचा साबण"),
            arrayOf("Parle-G Glucose 80g", "8901234567898", "10.0", "10.0", "80.0", "PKT", "2.5", "2.5", "पारले-जी बिस्कीट"),
            arrayOf("Maggi 2-Min Noodles 70g", "8901234567899", "14.0", "14.0", "75.0", "PKT", "6.0", "6.0", "मॅगी नूडल्स"),
            arrayOf("Tata Salt 1kg", "8901234567810", "28.0", "30.0", "50.0", "PKT", "0.0", "0.0", "टाटा मीठ"),
            arrayOf("Amul Butter 100g", "8901234567811", "56.0", "60.0", "30.0", "PKT", "6.0", "6.0", "अमुल बटर"),
            arrayOf("Coca-Cola Cold Drink 750ml", "8901234567812", "40.0", "40.0", "40.0", "BTL", "14.0", "14.0", "कोका कोला"),
            arrayOf("Surf Excel Bar 150g", "8901234567813", "35.0", "38.0", "45.0", "PCS", "9.0", "9.0", "सर्फ एक्सेल"),
            arrayOf("Colgate Strong Teeth 100g", "8901234567814", "65.0", "70.0", "35.0", "PCS", "9.0", "9.0", "कोलगेट पेस्ट"),
            arrayOf("Haldiram Bhujia Sev 200g", "8901234567815", "55.0", "60.0", "40.0", "PKT", "6.0", "6.0", "भुजिया शेव"),
            arrayOf("Dairy Milk Chocolate", "8901234567816", "20.0", "20.0", "60.0", "PCS", "9.0", "9.0", "डेअरी मिल्क"),
            arrayOf("Kurkure Masala Munch 90g", "8901234567817", "20.0", "20.0", "50.0", "PKT", "6.0", "6.0", "कुरकुरे")
        )

        for (prod in samples) {
            val values = ContentValues().apply {
                put("name", prod[0])
                put("barcode", prod[1])
                put("price", prod[2].toDouble())
                put("mrp", prod[3].toDouble())
                put("stock", prod[4].toDouble())
                put("uom", prod[5])
                put("cgst", prod[6].toDouble())
                put("sgst", prod[7].toDouble())
                // The size check lets a row leave out the ninth element, which leaves marathiName
                // NULL. Every row in the list has nine elements.
                if (prod.size > 8) {
                    put("marathiName", prod[8])
                }
            }
            // Columns not set here take their DEFAULTs. purchasePrice and igst become 0, hsn,
            // batchNo and expiryDate become NULL, and createdAt gets CURRENT_TIMESTAMP.
            db.insert(TABLE_PRODUCTS, null, values)
        }
    }

    /**
     * Favorites are seeded only when the table holds no rows, so an existing list is never altered
     * here. Errors are swallowed, and the inserts run outside a transaction, so a failure part way
     * leaves the rows inserted before it.
     */
    private fun seedDefaultFavoritesIfEmpty(db: SQLiteDatabase) {
        try {
            db.rawQuery("SELECT COUNT(*) FROM $TABLE_FAVORITES", null).use { countCursor ->
                if (countCursor.moveToFirst()) {
                    val count = countCursor.getInt(0)
                    if (count == 0) {
                        // Take the first 16 products as initial favorites
                        db.rawQuery("SELECT id FROM $TABLE_PRODUCTS LIMIT 16", null).use { cursor ->
                            var order = 0
                            while (cursor.moveToNext()) {
                                val productId = cursor.getInt(0)
                                val values = ContentValues().apply {
                                    put("productId", productId)
                                    // sortOrder runs 0, 1, 2 and on in cursor order.
                                    // favoriteProducts and favoriteProductIds sort by it, and
                                    // there is no ORDER BY on the product query. With the 18
                                    // seeded samples, two of them are not made favorites.
                                    put("sortOrder", order++)
                                }
                                db.insertWithOnConflict(TABLE_FAVORITES, null, values, SQLiteDatabase.CONFLICT_IGNORE)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Ignore errors
        }
    }

    /**
     * The getter queries the row on every access; nothing is cached. NULL columns fall back to
     * fixed texts, the shop name and footer matching the onCreate seed, and a missing row yields
     * StoreProfile() with its own defaults.
     */
    val storeProfile: StoreProfile get() = synchronized(this) {
        val db = readableDatabase
        val cursor = db.rawQuery("SELECT shopName, address, phone, gstin, headerText, footerText FROM $TABLE_STORE_PROFILE WHERE id = 1", null)
        cursor.use {
            return if (it.moveToFirst()) {
                StoreProfile(
                    shopName = it.getString(0) ?: "My Retail Store",
                    address = it.getString(1) ?: "",
                    phone = it.getString(2) ?: "",
                    gstin = it.getString(3) ?: "",
                    headerText = it.getString(4) ?: "",
                    footerText = it.getString(5) ?: "Thank you! Visit again."
                )
            } else {
                StoreProfile()
            }
        }
    }

    /**
     * Only an update is issued. If row 1 were missing, zero rows change and the profile is not
     * stored. A blank shop name is saved as the same text that the reader falls back to.
     */
    fun saveStoreProfile(profile: StoreProfile): Unit = synchronized(this) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put("shopName", profile.shopName.ifBlank { "My Retail Store" })
            put("address", profile.address)
            put("phone", profile.phone)
            put("gstin", profile.gstin)
            put("headerText", profile.headerText)
            put("footerText", profile.footerText)
        }
        db.update(TABLE_STORE_PROFILE, values, "id = 1", null)
    }

    /**
     * Uses SELECT * because the routing columns exist only after ensurePrinterConfigColumns has
     * run. colStr and colInt return null or the default when a column is missing or, for colStr,
     * blank.
     */
    val printerConfig: PrinterConfig get() = synchronized(this) {
        val db = readableDatabase
        val cursor = db.rawQuery("SELECT * FROM $TABLE_PRINTER_CONFIG WHERE id = 1", null)
        cursor.use {
            return if (it.moveToFirst()) {
                // printerType becomes BLUETOOTH when NULL or blank. It also decides the bill
                // target below when billPrinterTarget is unset.
                val pType = it.colStr("printerType") ?: "BLUETOOTH"
                val bleMac = it.colStr("bluetoothMac")
                val bleName = it.colStr("bluetoothName")
                // Only 50, 58 and 80 come through. Any other stored width, such as 72, or a
                // missing or NULL column reads as 58.
                val width = when (it.colInt("paperWidth", 58)) {
                    80 -> 80
                    50 -> 50
                    else -> 58
                }
                // Only an exact 1 reads as true. A stored 0, 2 or any other number reads as false.
                val auto = it.colInt("autoPrint", 1) == 1
                
                // When billPrinterTarget is NULL or blank, the target follows printerType.
                // "PC_PRINTER" stays PC_PRINTER, and every other value, including an unknown one,
                // becomes BLUETOOTH.
                val billType = it.colStr("billPrinterTarget") ?: if (pType == "PC_PRINTER") "PC_PRINTER" else "BLUETOOTH"
                val pcName = it.colStr("billPcPrinterName")
                
                val barcodeType = it.colStr("barcodePrinterTarget") ?: "BLUETOOTH"
                // The barcode printer falls back to the bill printer's Bluetooth device while
                // these columns are NULL; savePrinterConfig keeps a null barcode device as NULL.
                val barcodeMac = it.colStr("barcodeBluetoothMac") ?: bleMac
                val barcodeName = it.colStr("barcodeBluetoothName") ?: bleName
                // Unlike the Bluetooth fields, the barcode PC printer name has no fallback to
                // billPcPrinterName, so it reads as null until it is saved.
                val barcodePcName = it.colStr("barcodePcPrinterName")

                PrinterConfig(
                    printerType = pType,
                    bluetoothMac = bleMac,
                    bluetoothName = bleName,
                    paperWidth = width,
                    autoPrint = auto,
                    billPrinterTarget = billType,
                    billPcPrinterName = pcName,
                    barcodePrinterTarget = barcodeType,
                    barcodeBluetoothMac = barcodeMac,
                    barcodeBluetoothName = barcodeName,
                    barcodePcPrinterName = barcodePcName
                )
            } else {
                PrinterConfig()
            }
        }
    }

    // A blank value reads as unset, as the "" that savePrinterConfig stores for null is meant.
    private fun Cursor.colStr(name: String): String? {
        // getColumnIndex gives -1 for an absent column, and the idx >= 0 test turns that into
        // null. A NULL value, "" or a whitespace-only value such as "  " also becomes null.
        val idx = getColumnIndex(name)
        return if (idx >= 0 && !isNull(idx)) getString(idx).ifBlank { null } else null
    }

    /**
     * For example, colInt("paperWidth", 58) returns 58 when the column is absent or NULL, and
     * otherwise the stored integer.
     */
    private fun Cursor.colInt(name: String, default: Int): Int {
        val idx = getColumnIndex(name)
        return if (idx >= 0 && !isNull(idx)) getInt(idx) else default
    }

    /**
     * Reaching writableDatabase triggers onOpen first, so the routing columns already exist when
     * this update names them. Only row id = 1 is updated. Null strings are stored as "", except
     * the barcode printer's device, kept NULL so it falls back to the bill printer.
     */
    fun savePrinterConfig(config: PrinterConfig): Unit = synchronized(this) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put("printerType", config.printerType)
            put("bluetoothMac", config.bluetoothMac ?: "")
            put("bluetoothName", config.bluetoothName ?: "")
            // paperWidth is stored unchecked, and printerConfig maps any value other than 50 or 80
            // back to 58 when reading.
            put("paperWidth", config.paperWidth)
            put("autoPrint", if (config.autoPrint) 1 else 0)
            put("billPrinterTarget", config.billPrinterTarget)
            // A null name is stored as "", and colStr reads "" back as null, so the round trip
            // returns null.
            put("billPcPrinterName", config.billPcPrinterName ?: "")
            put("barcodePrinterTarget", config.barcodePrinterTarget)
            put("barcodeBluetoothMac", config.barcodeBluetoothMac)
            put("barcodeBluetoothName", config.barcodeBluetoothName)
            put("barcodePcPrinterName", config.barcodePcPrinterName ?: "")
        }
        // The number of rows changed is not checked. With no row 1, nothing is stored.
        db.update(TABLE_PRINTER_CONFIG, values, "id = 1", null)
    }

    /**
     * For example, " milk " becomes "%milk%" and matches a name, barcode or marathiName that
     * contains it. SQLite's default LIKE ignores case for ASCII letters only, and a % or _ in the
     * query acts as a wildcard. An empty query gives "%%", which matches every row because name is
     * NOT NULL, and the result is capped at 50 sorted by name.
     */
    fun searchProducts(query: String): List<ProductDto> = synchronized(this) {
        val db = readableDatabase
        val list = mutableListOf<ProductDto>()
        // The favorite ids and image map are each read once, through their own locked getters,
        // before the product query. mapCursorToProduct then tags each row from memory instead of
        // querying per row.
        val favIdsSet = favoriteProductIds.toSet()
        val imgMap = favoriteImageMap
        val q = "%${query.trim()}%"
        val sql = """
            SELECT id, name, marathiName, barcode, stock, uom, price, mrp, purchasePrice, hsn, cgst, sgst, igst, batchNo, expiryDate 
            FROM $TABLE_PRODUCTS 
            WHERE name LIKE ? OR barcode LIKE ? OR marathiName LIKE ?
            ORDER BY name ASC 
            LIMIT 50
        """.trimIndent()
        db.rawQuery(sql, arrayOf(q, q, q)).use { cursor ->
            while (cursor.moveToNext()) {
                list.add(mapCursorToProduct(cursor, favIdsSet, imgMap))
            }
        }
        return list
    }

    /**
     * There is no LIMIT, so every product row is read into memory, sorted by name, each tagged
     * with its favorite flag and image.
     */
    fun getAllProducts(): List<ProductDto> = synchronized(this) {
        val db = readableDatabase
        val list = mutableListOf<ProductDto>()
        val favIdsSet = favoriteProductIds.toSet()
        val imgMap = favoriteImageMap
        val sql = """
            SELECT id, name, marathiName, barcode, stock, uom, price, mrp, purchasePrice, hsn, cgst, sgst, igst, batchNo, expiryDate 
            FROM $TABLE_PRODUCTS 
            ORDER BY name ASC
        """.trimIndent()
        db.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNext()) {
                list.add(mapCursorToProduct(cursor, favIdsSet, imgMap))
            }
        }
        return list
    }

    /**
     * The match is exact on the trimmed barcode and case-sensitive under SQLite's default BINARY
     * collation. If several rows share the barcode, LIMIT 1 without ORDER BY returns one of them
     * with no defined choice.
     */
    fun getProductByBarcode(barcode: String): ProductDto? = synchronized(this) {
        val db = readableDatabase
        val sql = """
            SELECT id, name, marathiName, barcode, stock, uom, price, mrp, purchasePrice, hsn, cgst, sgst, igst, batchNo, expiryDate 
            FROM $TABLE_PRODUCTS 
            WHERE barcode = ? LIMIT 1
        """.trimIndent()
        db.rawQuery(sql, arrayOf(barcode.trim())).use { cursor ->
            if (cursor.moveToFirst()) {
                return mapCursorToProduct(cursor, favoriteProductIds.toSet(), favoriteImageMap)
            }
        }
        return null
    }

    /**
     * The id is bound as text, and SQLite applies the column's integer affinity in the comparison,
     * so "5" matches row 5.
     */
    fun getProductById(id: Int): ProductDto? = synchronized(this) {
        val db = readableDatabase
        val sql = """
            SELECT id, name, marathiName, barcode, stock, uom, price, mrp, purchasePrice, hsn, cgst, sgst, igst, batchNo, expiryDate 
            FROM $TABLE_PRODUCTS 
            WHERE id = ? LIMIT 1
        """.trimIndent()
        db.rawQuery(sql, arrayOf(id.toString())).use { cursor ->
            if (cursor.moveToFirst()) {
                return mapCursorToProduct(cursor, favoriteProductIds.toSet(), favoriteImageMap)
            }
        }
        return null
    }

    /**
     * Every call inserts a new row with no duplicate check, unlike insertOrUpdateBatch, and SQLite
     * assigns the id while product.id is ignored. The method returns -1 when the insert fails. The
     * image is stored only for a real new id, and setFavoriteProductImage creates a favorites row,
     * so a product saved with an image also becomes a favorite.
     */
    fun saveProduct(product: ProductDto): Long = synchronized(this) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put("name", product.name)
            put("marathiName", product.marathiName)
            put("barcode", product.barcode)
            put("stock", product.stock)
            put("uom", product.uom ?: "PCS")
            put("price", product.price)
            put("mrp", product.mrp)
            put("purchasePrice", product.purchasePrice)
            put("hsn", product.hsn)
            put("cgst", product.cgst)
            put("sgst", product.sgst)
            put("igst", product.igst)
            put("batchNo", product.batchNo)
            put("expiryDate", product.expiryDate)
        }
        val newId = db.insert(TABLE_PRODUCTS, null, values)
        if (product.imageUri != null && newId > 0) {
            setFavoriteProductImage(newId.toInt(), product.imageUri)
        }
        return newId
    }

    /**
     * The method returns the number of product rows updated, which is 0 when no row has
     * product.id. A non-null imageUri goes through setFavoriteProductImage, which resets sortOrder
     * and marks the product favorite. A null imageUri leaves any stored image unchanged.
     */
    fun updateProduct(product: ProductDto): Int = synchronized(this) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put("name", product.name)
            put("marathiName", product.marathiName)
            put("barcode", product.barcode)
            put("stock", product.stock)
            put("uom", product.uom ?: "PCS")
            put("price", product.price)
            put("mrp", product.mrp)
            put("purchasePrice", product.purchasePrice)
            put("hsn", product.hsn)
            put("cgst", product.cgst)
            put("sgst", product.sgst)
            put("igst", product.igst)
            put("batchNo", product.batchNo)
            put("expiryDate", product.expiryDate)
        }
        if (product.imageUri != null) {
            setFavoriteProductImage(product.id, product.imageUri)
        }
        return db.update(TABLE_PRODUCTS, values, "id = ?", arrayOf(product.id.toString()))
    }

    /**
     * The favorites row is removed first, so favorite lists no longer carry the id. Bill lines and
     * audit lines that name the id keep it. The method returns the number of product rows deleted,
     * 0 or 1.
     */
    fun deleteProduct(id: Int): Int = synchronized(this) {
        val db = writableDatabase
        db.delete(TABLE_FAVORITES, "productId = ?", arrayOf(id.toString()))
        return db.delete(TABLE_PRODUCTS, "id = ?", arrayOf(id.toString()))
    }

    /**
     * All products are applied in one transaction. An exception skips setTransactionSuccessful,
     * and endTransaction then rolls back every row of the batch. Favorites and images are not
     * touched, and p.id is ignored in favor of the match below.
     */
    fun insertOrUpdateBatch(products: List<ProductDto>): Unit = synchronized(this) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            for (p in products) {
                val values = ContentValues().apply {
                    put("name", p.name)
                    put("marathiName", p.marathiName)
                    put("barcode", p.barcode)
                    put("stock", p.stock)
                    put("uom", p.uom ?: "PCS")
                    put("price", p.price)
                    put("mrp", p.mrp)
                    put("purchasePrice", p.purchasePrice)
                    put("hsn", p.hsn)
                    put("cgst", p.cgst)
                    put("sgst", p.sgst)
                    put("igst", p.igst)
                    put("batchNo", p.batchNo)
                    put("expiryDate", p.expiryDate)
                }
                // Match by barcode or name
                val checkQuery = "SELECT id FROM $TABLE_PRODUCTS WHERE (barcode IS NOT NULL AND barcode != '' AND barcode = ?) OR name = ?"
                // A null barcode is passed as "", which the barcode != '' guard excludes, so only
                // the name can match. For example, barcode "123" updates the row holding "123",
                // and no barcode with name "Sugar" updates the row named "Sugar". When several
                // rows match, moveToFirst takes whichever one SQLite returns first.
                val existingId = db.rawQuery(checkQuery, arrayOf(p.barcode ?: "", p.name)).let { c ->
                    var id = 0
                    if (c.moveToFirst()) {
                        id = c.getInt(0)
                    }
                    c.close()
                    id
                }
                // 0 means no match. AUTOINCREMENT ids start at 1, so 0 never names a real row.
                if (existingId > 0) {
                    db.update(TABLE_PRODUCTS, values, "id = ?", arrayOf(existingId.toString()))
                } else {
                    db.insert(TABLE_PRODUCTS, null, values)
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * An empty favorites set returns early and skips the join. The INNER JOIN drops favorite rows
     * whose product no longer exists. Rows sort by sortOrder and then by name, so entries added
     * with sortOrder 0 interleave alphabetically with the first seeded favorite. Any exception is
     * swallowed and returns the rows collected so far.
     */
    val favoriteProducts: List<ProductDto> get() = synchronized(this) {
        val db = readableDatabase
        val list = mutableListOf<ProductDto>()
        val imgMap = favoriteImageMap
        val favIdsSet = favoriteProductIds.toSet()
        if (favIdsSet.isEmpty()) return emptyList()
        val sql = """
            SELECT p.id, p.name, p.marathiName, p.barcode, p.stock, p.uom, p.price, p.mrp, p.purchasePrice, p.hsn, p.cgst, p.sgst, p.igst, p.batchNo, p.expiryDate
            FROM $TABLE_PRODUCTS p
            INNER JOIN $TABLE_FAVORITES f ON p.id = f.productId
            ORDER BY f.sortOrder ASC, p.name ASC
        """.trimIndent()
        try {
            db.rawQuery(sql, null).use { cursor ->
                while (cursor.moveToNext()) {
                    list.add(mapCursorToProduct(cursor, favIdsSet, imgMap))
                }
            }
        } catch (e: Exception) {}
        return list
    }

    /**
     * Unlike favoriteProducts, this list also holds ids whose product row is gone. An error
     * returns an empty or partial list instead of throwing.
     */
    val favoriteProductIds: List<Int> get() = synchronized(this) {
        val list = mutableListOf<Int>()
        val db = readableDatabase
        try {
            db.rawQuery("SELECT productId FROM $TABLE_FAVORITES ORDER BY sortOrder ASC, productId ASC", null).use { cursor ->
                while (cursor.moveToNext()) {
                    list.add(cursor.getInt(0))
                }
            }
        } catch (e: Exception) {}
        return list
    }

    /**
     * The SQL drops NULL and "" images, and the isNullOrBlank check also drops whitespace-only
     * ones. The result maps productId to a URI for products that have an image.
     */
    val favoriteImageMap: Map<Int, String> get() = synchronized(this) {
        val map = mutableMapOf<Int, String>()
        val db = readableDatabase
        try {
            db.rawQuery("SELECT productId, imageUri FROM $TABLE_FAVORITES WHERE imageUri IS NOT NULL AND imageUri != ''", null).use { cursor ->
                while (cursor.moveToNext()) {
                    val pId = cursor.getInt(0)
                    val uri = cursor.getString(1)
                    if (!uri.isNullOrBlank()) {
                        map[pId] = uri
                    }
                }
            }
        } catch (e: Exception) {}
        return map
    }

    /**
     * This returns true whenever a favorites row exists, including a row created only to hold an
     * image. A query error reads as false.
     */
    fun isProductFavorite(productId: Int): Boolean = synchronized(this) {
        val db = readableDatabase
        try {
            db.rawQuery("SELECT 1 FROM $TABLE_FAVORITES WHERE productId = ?", arrayOf(productId.toString())).use { cursor ->
                return cursor.moveToFirst()
            }
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Adding uses CONFLICT_IGNORE, so a product already in the table keeps its sortOrder and
     * image, and a new one gets sortOrder 0. Removing deletes the whole row, which also drops its
     * image. Errors are swallowed, so a failed toggle goes unreported.
     */
    fun toggleFavorite(productId: Int, isFav: Boolean): Unit = synchronized(this) {
        val db = writableDatabase
        try {
            if (isFav) {
                val values = ContentValues().apply {
                    put("productId", productId)
                    put("sortOrder", 0)
                }
                db.insertWithOnConflict(TABLE_FAVORITES, null, values, SQLiteDatabase.CONFLICT_IGNORE)
            } else {
                db.delete(TABLE_FAVORITES, "productId = ?", arrayOf(productId.toString()))
            }
        } catch (e: Exception) {}
    }

    /**
     * CONFLICT_REPLACE deletes any existing row for the product and inserts one holding only
     * productId and imageUri. sortOrder therefore resets to its default 0, and a product not yet
     * favorited becomes a favorite.
     */
    fun setFavoriteProductImage(productId: Int, imageUri: String): Unit = synchronized(this) {
        val db = writableDatabase
        try {
            val values = ContentValues().apply {
                put("productId", productId)
                put("imageUri", imageUri)
            }
            db.insertWithOnConflict(TABLE_FAVORITES, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        } catch (e: Exception) {}
    }

    /**
     * This depends on the 15-column order shared by every product SELECT above. Changing one of
     * those lists requires matching indices here. NULL numeric columns read as 0.0, a NULL name
     * becomes "", and a NULL uom becomes "PCS". Without favIdsSet every product reads as not
     * favorite.
     */
    private fun mapCursorToProduct(cursor: Cursor, favIdsSet: Set<Int>? = null, imgMap: Map<Int, String>? = null): ProductDto {
        val pId = cursor.getInt(0)
        return ProductDto(
            id = pId,
            name = cursor.getString(1) ?: "",
            marathiName = cursor.getString(2),
            barcode = cursor.getString(3),
            stock = cursor.getDouble(4),
            uom = cursor.getString(5) ?: "PCS",
            price = cursor.getDouble(6),
            mrp = cursor.getDouble(7),
            purchasePrice = cursor.getDouble(8),
            hsn = cursor.getString(9),
            cgst = cursor.getDouble(10),
            sgst = cursor.getDouble(11),
            igst = cursor.getDouble(12),
            batchNo = cursor.getString(13),
            expiryDate = cursor.getString(14),
            imageUri = imgMap?.get(pId),
            isFavorite = favIdsSet?.contains(pId) ?: false
        )
    }

    /**
     * The header, every line and every stock decrement commit together. Any exception skips
     * setTransactionSuccessful, and endTransaction in finally rolls all of it back. Failures reach
     * the caller as exceptions; the response is built only on success.
     */
    fun createBill(request: CreateOperatorBillRequest): CreateOperatorBillResponse = synchronized(this) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // Find next bill ID
            var nextId = 1
            // On an empty table MAX(id) is NULL, getInt reads it as 0, and nextId stays 1.
            db.rawQuery("SELECT MAX(id) FROM $TABLE_BILLS", null).use { cursor ->
                if (cursor.moveToFirst()) {
                    val maxId = cursor.getInt(0)
                    if (maxId > 0) {
                        nextId = maxId + 1
                    }
                }
            }
            // Generate custom bill number format: LOC-1001
            nextId += 1000
            // For example, MAX(id) = 7 gives nextId 8 and then 1008, so the bill number is
            // "LOC-1008".
            val generatedBillNo = "LOC-$nextId"
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // The date is stored in the device's local time as yyyy-MM-dd HH:mm:ss, the same
            // pattern saveStockAudit uses for auditDate.
            val billDateStr = sdf.format(Date())

            val billValues = ContentValues().apply {
                put("billNo", generatedBillNo)
                put("billDate", billDateStr)
                put("billType", request.billType)
                put("customerId", request.customerId)
                // A missing customer name is stored as "Walk-in", the same text the bill readers
                // fall back to, and a missing mobile is stored as "".
                put("customerName", request.customerName ?: "Walk-in")
                put("customerMobile", request.customerMobile ?: "")
                put("grossAmount", request.grossAmount)
                put("discountPercent", request.discountPercent)
                put("discountAmount", request.discountAmount)
                put("taxAmount", request.taxAmount)
                put("roundOff", request.roundOff)
                put("finalAmount", request.finalAmount)
                put("paymentMode", request.paymentMode)
                put("paidAmount", request.paidAmount)
                put("dueAmount", request.dueAmount)
                // itemCount comes from the number of lines sent, not from a field of the request.
                put("itemCount", request.lines.size)
                put("notes", request.notes)
            }
            val billRowId = db.insert(TABLE_BILLS, null, billValues)
            // insert returns -1 instead of throwing, for example on a duplicate billNo. The throw
            // sends control to finally without setTransactionSuccessful, which rolls back the
            // transaction.
            if (billRowId == -1L) {
                throw IllegalStateException("Failed to insert bill record into local database")
            }

            // Insert bill items & decrement stock
            for (line in request.lines) {
                // Insert line item
                val itemValues = ContentValues().apply {
                    put("billId", billRowId.toInt())
                    put("productId", line.productId)
                    put("name", line.name)
                    put("barcode", line.barcode)
                    put("quantity", line.quantity)
                    put("rate", line.rate)
                    put("mrp", line.mrp)
                    put("uom", line.uom ?: "PCS")
                    put("hsn", line.hsn)
                    put("discountPercent", line.discountPercent)
                    put("discountAmount", line.discountAmount)
                    put("cgstRate", line.cgstRate)
                    put("cgstAmount", line.cgstAmount)
                    put("sgstRate", line.sgstRate)
                    put("sgstAmount", line.sgstAmount)
                    put("igstRate", line.igstRate)
                    put("igstAmount", line.igstAmount)
                    put("totalAmount", line.totalAmount)
                    put("batchNo", line.batchNo)
                    put("expiryDate", line.expiryDate)
                }
                db.insert(TABLE_BILL_ITEMS, null, itemValues)

                // Update physical product stock level
                if (line.productId > 0) {
                    // Lines whose productId is 0 or less are billed with no stock change. The
                    // subtraction has no lower bound: stock 2 with quantity 3.5 becomes -1.5.
                    db.execSQL(
                        "UPDATE $TABLE_PRODUCTS SET stock = stock - ? WHERE id = ?",
                        arrayOf(line.quantity, line.productId)
                    )
                }
            }
            // The commit itself happens in endTransaction in the finally block, after the response
            // below has been built.
            db.setTransactionSuccessful()

            return CreateOperatorBillResponse(
                success = true,
                billNo = generatedBillNo,
                billId = billRowId.toInt(),
                billDate = billDateStr,
                finalAmount = request.finalAmount,
                error = null
            )
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The newest 50 bills come first by id. NULL columns fall back to the same texts that
     * createBill and the table defaults use.
     */
    fun getRecentBills(): List<OperatorBillSummaryDto> = synchronized(this) {
        val db = readableDatabase
        val list = mutableListOf<OperatorBillSummaryDto>()
        val sql = """
            SELECT id, billNo, billType, customerId, customerName, billDate, finalAmount, paidAmount, dueAmount, paymentMode, itemCount 
            FROM $TABLE_BILLS 
            ORDER BY id DESC 
            LIMIT 50
        """.trimIndent()
        db.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNext()) {
                list.add(
                    OperatorBillSummaryDto(
                        billId = cursor.getInt(0),
                        billNo = cursor.getString(1) ?: "",
                        billType = cursor.getString(2) ?: "Tax",
                        customerId = cursor.getInt(3),
                        customerName = cursor.getString(4) ?: "Walk-in",
                        billDate = cursor.getString(5) ?: "",
                        finalAmount = cursor.getDouble(6),
                        paidAmount = cursor.getDouble(7),
                        dueAmount = cursor.getDouble(8),
                        paymentMode = cursor.getString(9) ?: "CASH",
                        itemCount = cursor.getInt(10)
                    )
                )
            }
        }
        return list
    }

    /**
     * The header is read first. A missing bill returns null before the lines are queried. The bill
     * totals that the summary object lacks are kept in locals and passed to LocalBillDetail
     * alongside it.
     */
    fun getBillDetail(billId: Int): LocalBillDetail? = synchronized(this) {
        val db = readableDatabase
        var header: OperatorBillSummaryDto? = null
        var totalGross = 0.0
        var totalDisc = 0.0
        var totalTax = 0.0
        var totalRoundOff = 0.0
        var notes: String? = null

        db.rawQuery(
            """
            SELECT id, billNo, billType, customerId, customerName, customerMobile, billDate, grossAmount, discountPercent, 
                   discountAmount, taxAmount, roundOff, finalAmount, paymentMode, paidAmount, dueAmount, itemCount, notes 
            FROM $TABLE_BILLS 
            WHERE id = ?
            """.trimIndent(),
            arrayOf(billId.toString())
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                // Each index follows the position of its column in the SELECT list above, so
                // editing that list requires moving these indices with it.
                header = OperatorBillSummaryDto(
                    billId = cursor.getInt(0),
                    billNo = cursor.getString(1) ?: "",
                    billType = cursor.getString(2) ?: "Tax",
                    customerId = cursor.getInt(3),
                    customerName = cursor.getString(4) ?: "Walk-in",
                    billDate = cursor.getString(6) ?: "",
                    finalAmount = cursor.getDouble(12),
                    paidAmount = cursor.getDouble(14),
                    dueAmount = cursor.getDouble(15),
                    paymentMode = cursor.getString(13) ?: "CASH",
                    itemCount = cursor.getInt(16)
                )
                totalGross = cursor.getDouble(7)
                totalDisc = cursor.getDouble(9)
                totalTax = cursor.getDouble(10)
                totalRoundOff = cursor.getDouble(11)
                notes = cursor.getString(17)
            }
        }

        // header is a var assigned inside the use lambda, so the compiler cannot smart-cast it.
        // This check guarantees the !! below never meets null.
        if (header == null) return null

        val items = mutableListOf<OperatorBillLine>()
        db.rawQuery(
            """
            SELECT productId, name, barcode, quantity, rate, mrp, uom, hsn, discountPercent, discountAmount, cgstRate, 
                   cgstAmount, sgstRate, sgstAmount, igstRate, igstAmount, totalAmount, batchNo, expiryDate 
            FROM $TABLE_BILL_ITEMS 
            WHERE billId = ? 
            ORDER BY id ASC
            """.trimIndent(),
            arrayOf(billId.toString())
        ).use { cursor ->
            while (cursor.moveToNext()) {
                items.add(
                    OperatorBillLine(
                        productId = cursor.getInt(0),
                        name = cursor.getString(1) ?: "",
                        barcode = cursor.getString(2),
                        quantity = cursor.getDouble(3),
                        rate = cursor.getDouble(4),
                        mrp = cursor.getDouble(5),
                        uom = cursor.getString(6),
                        hsn = cursor.getString(7),
                        discountPercent = cursor.getDouble(8),
                        discountAmount = cursor.getDouble(9),
                        cgstRate = cursor.getDouble(10),
                        cgstAmount = cursor.getDouble(11),
                        sgstRate = cursor.getDouble(12),
                        sgstAmount = cursor.getDouble(13),
                        igstRate = cursor.getDouble(14),
                        igstAmount = cursor.getDouble(15),
                        totalAmount = cursor.getDouble(16),
                        batchNo = cursor.getString(17),
                        expiryDate = cursor.getString(18)
                    )
                )
            }
        }

        return LocalBillDetail(
            summary = header!!,
            lines = items,
            grossAmount = totalGross,
            discountAmount = totalDisc,
            taxAmount = totalTax,
            roundOff = totalRoundOff,
            notes = notes
        )
    }


    /**
     * The header, lines and any stock changes are written in one transaction. An exception from
     * insertOrThrow or elsewhere skips setTransactionSuccessful, and endTransaction in finally
     * rolls everything back.
     */
    fun saveStockAudit(request: SubmitStockAuditRequest): SubmitStockAuditResponse {
        val db = writableDatabase
        db.beginTransaction()
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val auditDate = sdf.format(Date())
            
            val datePrefix = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
            // The number has the form AUD-yyyyMMdd-NNNN, where NNNN is 1000 plus the next row id
            // (MAX(id) + 1), so two audits never share one. auditNo is UNIQUE in the table.
            val nextId = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(id), 0) + 1 FROM $TABLE_STOCK_AUDITS", null)
            // On an empty table the query yields 1 and the suffix is 1001. With MAX(id) = 41 the
            // suffix is 1042.
            val auditNo = "AUD-$datePrefix-${1000 + nextId}"

            val items = request.items
            val totalAudited = items.size
            // The comparison ignores case, so "MATCHED" and "matched" both count as matched. Every
            // other status, blank included, counts as a mismatch, so matchedCount plus
            // mismatchCount always equals totalAudited.
            val matchedCount = items.count { it.status.equals("MATCHED", ignoreCase = true) }
            val mismatchCount = items.count { !it.status.equals("MATCHED", ignoreCase = true) }
            // For differences of -2, 3, -0.5 and 0, shortage is 2.5 and surplus is 3, and the zero
            // counts in neither. netDifferenceValue sums the caller's signed differenceValue
            // figures rather than recomputing them from quantity and price.
            val totalShortageQty = items.filter { it.differenceQty < 0.0 }.sumOf { kotlin.math.abs(it.differenceQty) }
            val totalSurplusQty = items.filter { it.differenceQty > 0.0 }.sumOf { it.differenceQty }
            val netDifferenceValue = items.sumOf { it.differenceValue }

            val auditHeader = ContentValues().apply {
                put("auditNo", auditNo)
                put("auditDate", auditDate)
                // A null auditor name is stored as "Mobile Operator", and status is always written
                // as "Completed".
                put("auditorName", request.auditorName ?: "Mobile Operator")
                put("totalAudited", totalAudited)
                put("matchedCount", matchedCount)
                put("mismatchCount", mismatchCount)
                put("totalShortageQty", totalShortageQty)
                put("totalSurplusQty", totalSurplusQty)
                put("netDifferenceValue", netDifferenceValue)
                put("notes", request.notes)
                put("status", "Completed")
                put("autoAdjusted", if (request.autoAdjustStock) 1 else 0)
            }

            // A refused header throws before any line or stock is written, and the transaction is
            // rolled back.
            val auditId = db.insertOrThrow(TABLE_STOCK_AUDITS, null, auditHeader).toInt()

            for (item in items) {
                val itemValues = ContentValues().apply {
                    put("auditId", auditId)
                    put("productId", item.productId)
                    put("itemName", item.itemName)
                    put("barcode", item.barcode)
                    put("systemStock", item.systemStock)
                    put("countedStock", item.countedStock)
                    put("differenceQty", item.differenceQty)
                    put("unitPrice", item.unitPrice)
                    put("differenceValue", item.differenceValue)
                    put("status", item.status)
                    put("uom", item.uom ?: "PCS")
                }
                db.insert(TABLE_STOCK_AUDIT_ITEMS, null, itemValues)

                // The adjustment writes the counted figure as the new stock instead of applying
                // the difference. With systemStock 10 and counted 7, stock becomes 7 whatever the
                // row holds at that moment. Lines with productId 0 or less are recorded but change
                // no stock.
                if (request.autoAdjustStock && item.productId > 0) {
                    val updateSql = ContentValues().apply {
                        put("stock", item.countedStock)
                    }
                    db.update(TABLE_PRODUCTS, updateSql, "id = ?", arrayOf(item.productId.toString()))
                }
            }

            // The commit happens in endTransaction, so the response is returned only after the
            // writes are marked successful.
            db.setTransactionSuccessful()
            return SubmitStockAuditResponse(
                success = true,
                auditId = auditId,
                auditNo = auditNo,
                totalAudited = totalAudited,
                matchedCount = matchedCount,
                mismatchCount = mismatchCount,
                netDifferenceValue = netDifferenceValue
            )
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The newest audits come first by id. The limit is bound as text and SQLite converts it to a
     * number, and a negative limit means no upper bound in SQLite.
     */
    fun getStockAuditSessions(limit: Int = 20): List<StockAuditSessionSummaryDto> {
        val list = mutableListOf<StockAuditSessionSummaryDto>()
        val db = readableDatabase
        val sql = """
            SELECT id, auditNo, auditDate, auditorName, totalAudited, matchedCount, mismatchCount, 
                   totalShortageQty, totalSurplusQty, netDifferenceValue, status 
            FROM $TABLE_STOCK_AUDITS 
            ORDER BY id DESC 
            LIMIT ?
        """.trimIndent()
        db.rawQuery(sql, arrayOf(limit.toString())).use { cursor ->
            while (cursor.moveToNext()) {
                list.add(
                    StockAuditSessionSummaryDto(
                        auditId = cursor.getInt(0),
                        auditNo = cursor.getString(1) ?: "",
                        auditDate = cursor.getString(2) ?: "",
                        auditorName = cursor.getString(3),
                        totalAudited = cursor.getInt(4),
                        matchedCount = cursor.getInt(5),
                        mismatchCount = cursor.getInt(6),
                        totalShortageQty = cursor.getDouble(7),
                        totalSurplusQty = cursor.getDouble(8),
                        netDifferenceValue = cursor.getDouble(9),
                        status = cursor.getString(10) ?: "Completed"
                    )
                )
            }
        }
        return list
    }

    /**
     * With an auditId, this returns that audit's non-MATCHED lines in entry order. Without one, it
     * returns non-MATCHED lines across audits, newest audit first. The INNER JOIN drops lines
     * whose header row is missing, and each row carries its header's number, date and auditor.
     */
    fun getStockAuditMismatches(auditId: Int? = null, limit: Int = 100): List<StockAuditReportItemDto> {
        val list = mutableListOf<StockAuditReportItemDto>()
        val db = readableDatabase
        val sql = if (auditId != null) {
            """
            SELECT m.id, m.auditNo, m.auditDate, m.auditorName, 
                   d.productId, d.itemName, d.barcode, d.systemStock, d.countedStock, 
                   d.differenceQty, d.unitPrice, d.differenceValue, d.status, d.uom 
            FROM $TABLE_STOCK_AUDIT_ITEMS d 
            INNER JOIN $TABLE_STOCK_AUDITS m ON d.auditId = m.id 
            WHERE d.auditId = ? AND d.status <> 'MATCHED' 
            ORDER BY d.id ASC 
            LIMIT ?
            """.trimIndent()
        } else {
            """
            SELECT m.id, m.auditNo, m.auditDate, m.auditorName, 
                   d.productId, d.itemName, d.barcode, d.systemStock, d.countedStock, 
                   d.differenceQty, d.unitPrice, d.differenceValue, d.status, d.uom 
            FROM $TABLE_STOCK_AUDIT_ITEMS d 
            INNER JOIN $TABLE_STOCK_AUDITS m ON d.auditId = m.id 
            WHERE d.status <> 'MATCHED' 
            ORDER BY m.id DESC, d.id ASC 
            LIMIT ?
            """.trimIndent()
        }
        // The parameter order must follow the placeholders: auditId before limit in the first
        // query, and limit alone in the second.
        val params = if (auditId != null) {
            arrayOf(auditId.toString(), limit.toString())
        } else {
            arrayOf(limit.toString())
        }
        db.rawQuery(sql, params).use { cursor ->
            while (cursor.moveToNext()) {
                // The indices follow the 14-column SELECT list. Header fields come first at 0 to
                // 3, then the line fields at 4 to 13.
                list.add(
                    StockAuditReportItemDto(
                        auditId = cursor.getInt(0),
                        auditNo = cursor.getString(1) ?: "",
                        auditDate = cursor.getString(2) ?: "",
                        auditorName = cursor.getString(3),
                        productId = cursor.getInt(4),
                        itemName = cursor.getString(5) ?: "",
                        barcode = cursor.getString(6),
                        systemStock = cursor.getDouble(7),
                        countedStock = cursor.getDouble(8),
                        differenceQty = cursor.getDouble(9),
                        unitPrice = cursor.getDouble(10),
                        differenceValue = cursor.getDouble(11),
                        status = cursor.getString(12) ?: "MISMATCH",
                        uom = cursor.getString(13)
                    )
                )
            }
        }
        return list
    }
}
