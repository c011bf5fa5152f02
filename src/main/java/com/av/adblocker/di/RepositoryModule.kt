/*
 * Tells Dagger how to build a LoginRepository, which it wires to the LoginDataSource from the
 * provider below.
 */
package com.av.adblocker.di

import com.av.adblocker.data.LoginDataSource
import com.av.adblocker.data.LoginRepository
import dagger.Module
import dagger.Provides

@Module
object RepositoryModule {
    @Provides
    fun provideLoginRepository(
        dataSource: LoginDataSource
    ): LoginRepository {
        return LoginRepository(
            dataSource = dataSource
        )
    }

    @Provides
    fun provideLoginDataSource(): LoginDataSource {
        return LoginDataSource()
    }
}
