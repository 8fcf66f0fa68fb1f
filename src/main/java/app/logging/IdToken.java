package app.logging;

/**
 * The user claims of an id token that UserInfo is built from.
 */
public class IdToken {
  public String userId;
  public String fallbackUserId;
  public String displayableId;
  public String fallbackDisplayableId;
  public String givenName;
  public String familyName;
  public String identityProvider;
  public long expiresInSeconds;
  public String uri;
}
