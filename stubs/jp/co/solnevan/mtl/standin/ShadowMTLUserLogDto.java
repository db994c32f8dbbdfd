/*
 * Stand-in for the user log's native library mtl_userlog_util (MTLUserLogDto's native getAuthQuery),
 * which is the maker's own and no registry serves. A Robolectric shadow, named in robolectric.properties
 * for every run under Robolectric (Robolectric then skips the class's System.loadLibrary): it signs the
 * dump it is given with a SHA-1 hex digest.
 */
package jp.co.solnevan.mtl.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.DigestUtil;
import jp.co.solnevan.mtl.userlog.dto.MTLUserLogDto;

@Implements(MTLUserLogDto.class)
public class ShadowMTLUserLogDto {

    @Implementation
    protected String getAuthQuery(String dump) {
        try {
            return DigestUtil.digest(dump, "SHA-1");
        } catch (R2SystemException e) {
            throw new IllegalStateException(e);
        }
    }
}
