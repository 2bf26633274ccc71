/*
 * Room database over three tables: users, cards and the links between them. It is built lazily,
 * once, from the application and shared, and only the cards DAO is exposed. Room by default
 * refuses queries on the main thread, so callers run them on a background scheduler.
 */
package com.orange.labs.shoppingassistant.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import com.orange.labs.shoppingassistant.app.PrimeApp;

/**
 * The app's local database of users and their saved cards, built once on the application.
 */
@Database(entities = {UserEntity.class, CardsEntity.class, UserCardEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract CardsDao cardsDao();

    // Synchronized so that two first calls do not build two database objects.
    public static synchronized AppDatabase getInstance() {
        if (instance == null) {
            instance = Room.databaseBuilder(PrimeApp.getInstance(), AppDatabase.class, "shopping_assistant.db").build();
        }
        return instance;
    }
}
