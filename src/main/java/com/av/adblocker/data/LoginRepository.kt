package com.av.adblocker.data

/**
 * Holds the login data source; RepositoryModule provides it.
 */
class LoginRepository(val dataSource: LoginDataSource)
