// Stand-in for the Google Cast framework, which no registry here serves: a provider of sessions
// beyond the default Cast session.
package com.google.android.gms.cast.framework

/**
 * No constructor arguments or methods, unlike Cast's.
 */
abstract class SessionProvider
