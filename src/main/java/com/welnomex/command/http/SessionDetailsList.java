package com.welnomex.command.http;

import java.util.ArrayList;

import javax.servlet.http.HttpSession;

/**
 * SessionDetailsList class is an ArrayList extension list of {@link SessionDetail} objects representing HttpSession
 * attribute data providers and filters. Default list of details contains the following attributes providers and filters
 * pairs:
 * 
 * <ul>
 * <li>{@link DetailStringFilter},{@link DetailDataProvider} for session id retrieval filtering by session id (
 * {@link HttpSession#getId()}).</li>
 * <li>{@link DetailStringFilter},{@link DetailDataProvider} for user name retrieval filtering by user name.</li>
 * <li>{@link DetailHoursFilter},{@link DetailDataProvider} for last access time retrieval and corresponding filtering</li>
 * <li>{@link DetailHoursFilter},{@link DetailDataProvider} for creation time retrieval and corresponding filtering</li>
 * <li>{@link DetailGreaterFilter},{@link DetailDataProvider} for size retrieval and corresponding filtering</li>
 * <li>{@link DetailHashEntryFilter},{@link DetailDataProvider} for "name-value" retrieval and corresponding filtering
 * </li>
 * </ul>
 */
class SessionDetailsList extends ArrayList {
    public static final String COPYRIGHT = "Licensed Materials - Property of Examplecorp\n\n5724-L62\n\n(C) Copyright Examplecorp 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplecorp.\n\n@(#)14 1.1 ppe.probe/src/java/com/welnomex/command/http/SessionDetailsList.java, am_ppe.probe, itcam61_refresh, 20071106122007 5/30/06 00:59:42\n\n";

    SessionDetailsList() {

        add(new SessionDetail("id", new DetailDataProvider() {
            public Object getData(HttpSession session) {
                return session.getId();
            }
        }, new DetailStringFilter("id")));

        add(new SessionDetail("user.name", new DetailDataProvider() {
            public Object getData(HttpSession session) {
                return SessionDetail.getSessionUserName(session);
            }
        }, new DetailStringFilter("sf.username")));

        add(new SessionDetail("last.access.time", new DetailDataProvider() {
            public Object getData(HttpSession session) {
                return new Long(session.getLastAccessedTime());
            }
        }, new DetailHoursFilter("sf.lastaccessed")));

        add(new SessionDetail("creation.time", new DetailDataProvider() {
            public Object getData(HttpSession session) {
                return new Long(session.getCreationTime());
            }
        }, new DetailHoursFilter("sf.age")));

        add(new SessionDetail("size", new DetailDataProvider() {
            public Object getData(HttpSession session) {
                return new Long(SessionDetail.getSessionSize(session));
            }
        }, new DetailGreaterFilter("sf.sessionsize")));

        add(new SessionDetail("name.value", new DetailDataProvider() {
            public Object getData(HttpSession session) {
                return SessionDetail.getSessionAttributes(session);
            }
        }, new DetailHashEntryFilter("sf.attributename", "sf.attributevalue")));
    }

}
