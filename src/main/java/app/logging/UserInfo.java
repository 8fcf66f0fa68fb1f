package app.logging;

import android.net.Uri;
import android.os.Bundle;

import base.core.text.util.StringUtil;

import java.io.Serializable;
import java.util.GregorianCalendar;

/**
 * The POJO containing the user related data.
 */
public class UserInfo implements Serializable {
  /**
   * Fields are public and mutable; the getters add nothing beyond direct access.
   */
  public String userId;

  public String displayName;

  public String givenName;

  public String familyName;

  public String identityProvider;

  /**
   * The constructor.
   *
   * @param userId           The user id.
   * @param givenName        The given name.
   * @param familyName       The family name.
   * @param identityProvider The identity provider if any.
   * @param displayName      The user display name.
   */
  public UserInfo(String userId, String givenName, String familyName, String identityProvider, String displayName) {
    this.userId = userId;
    this.givenName = givenName;
    this.familyName = familyName;
    this.identityProvider = identityProvider;
    this.displayName = displayName;
  }

  /**
   * Creates the user info from a bundle.
   *
   * @param bundle Bundle containing the user data.
   */
  public static UserInfo fromBundle(Bundle bundle) {
    // Bundle.getString yields null for absent keys, so any field may end up null.
    String userId = bundle.getString("account.userinfo.userid");
    String givenName = bundle.getString("account.userinfo.given.name");
    String familyName = bundle.getString("account.userinfo.family.name");
    String identityProvider = bundle.getString("account.userinfo.identity.provider");
    // The display name comes from the displayable user id key.
    String displayName = bundle.getString("account.userinfo.userid.displayable");

    return new UserInfo(userId, givenName, familyName, identityProvider, displayName);
  }

  /**
   * Returns the user given name.
   *
   * @return The given name.
   */
  public String getGivenName() {
    return givenName;
  }

  /**
   * Returns the identity provider.
   *
   * @return The identity provider.
   */
  public String getIdentityProvider() {
    return identityProvider;
  }

  /**
   * The constructor.
   *
   * @param token  The token holding the user data.
   */
  public UserInfo(IdToken token) {
    // Each id prefers the primary token value, then the fallback, and is null when
    // StringUtil.isEmpty holds for both.
    if (!StringUtil.isEmpty(token.userId)) {
      this.userId = token.userId;
    } else if (!StringUtil.isEmpty(token.fallbackUserId)) {
      this.userId = token.fallbackUserId;
    } else {
      this.userId = null;
    }

    if (!StringUtil.isEmpty(token.displayableId)) {
      this.displayName = token.displayableId;
    } else if (!StringUtil.isEmpty(token.fallbackDisplayableId)) {
      this.displayName = token.fallbackDisplayableId;
    } else {
      this.displayName = null;
    }

    // These three are copied without any emptiness check.
    this.givenName = token.givenName;
    this.familyName = token.familyName;
    this.identityProvider = token.identityProvider;

    // Only a positive expiresInSeconds is applied; the long is cast to int before it is added.
    if (token.expiresInSeconds > 0) {
      GregorianCalendar expiresOn = new GregorianCalendar();
      expiresOn.add(GregorianCalendar.SECOND, (int) token.expiresInSeconds);
      expiresOn.getTime();
    }

    if (!StringUtil.isEmpty(token.uri)) {
      Uri.parse(token.uri);
    }
  }

  /**
   * Returns the family name.
   *
   * @return The family name.
   */
  public String getFamilyName() {
    return familyName;
  }
}
