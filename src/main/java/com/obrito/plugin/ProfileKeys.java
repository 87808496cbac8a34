/*
 * Contract for receiving a new authentication token or profile id, plus a shared holder that
 * exposes a profile id key built once from a fixed name.
 */
package com.obrito.plugin;

import com.welronor.onering.core.domain.AccountIdType;

public interface ProfileKeys
{
    ProfileKeyHolder holder = ProfileKeyHolder.INSTANCE;

    void updateToken(AuthenticationToken token);

    void updateProfileId(String profileId);

    final class ProfileKeyHolder
    {
        public static final ProfileKeyHolder INSTANCE = new ProfileKeyHolder();
        public static final String profileIdKey = AccountIdType.constructor_impl( "gpsProfileId" );

        public final String getProfileIdKey()
        {
            return profileIdKey;
        }
    }
}
