// Small stand-in for Couchbase Lite, written from this app's calls (DatabaseUtility).
// Stands for com.couchbase.lite.ManagerOptions, the type of Manager.DEFAULT_OPTIONS; the stand-in
// has no options.
package com.couchbase.lite;

public class ManagerOptions {
}
