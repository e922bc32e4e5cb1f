/*
 * Declares an empty class with no members, constructor or supertype.
 */
package ht.qtstudio.cafeland.views.adapters

class BaseFragment2
