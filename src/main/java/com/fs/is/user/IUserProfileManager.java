/*
 * Contract for building an IUserProfile from a servlet request and an application config name.
 */
package com.fs.is.user;

import com.fs.is.user.exceptions.UserProfileException;

import javax.servlet.http.HttpServletRequest;

public interface IUserProfileManager  {
    public IUserProfile createUserProfile(HttpServletRequest request, String sAppConfig) throws UserProfileException;
}
