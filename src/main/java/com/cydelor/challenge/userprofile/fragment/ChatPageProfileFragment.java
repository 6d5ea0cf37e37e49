package com.cydelor.challenge.userprofile.fragment;

/**
 * The chat partner's profile, opened from the chat screen's photo.
 */
public class ChatPageProfileFragment extends MatcherProfileFragment {
}
