package com.google.firebase.database;

/**
 * Stand-in for Firebase's read error; the in-process tree never refuses a read, so none is made.
 */
public class DatabaseError {
}
