package com.welnomex.probe;

import java.sql.Connection;

import javax.jms.MessageConsumer;
import javax.jms.QueueBrowser;
import javax.jms.QueueSender;
import javax.jms.TopicPublisher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/**
 * Interface definition for all classes who can receive 
 * Probe notification events
 */
public interface IProbeInterestedParty {
		
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
		"@(#)41 1.7 ppe.probe/src/java/com/welnomex/probe/IProbeInterestedParty.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:20:38\n\n";
	
	// used to register for the specific events.
	public static final int INTERESTED_PROBE_SERVLET_EVENTS = 0x100;
	public static final int INTERESTED_PROBE_EJB_EVENTS = 0x200;
	public static final int INTERESTED_PROBE_JMS_EVENTS = 0x400;
	public static final int INTERESTED_PROBE_MQ_EVENTS = 0x800;
	public static final int INTERESTED_PROBE_JDBC_EVENTS = 0x1000;
	public static final int INTERESTED_PROBE_JCA_EVENTS = 0x2000;
	public static final int INTERESTED_PROBE_JNDI_EVENTS = 0x4000;
	public static final int INTERESTED_PROBE_All_EVENTS = 0x7F00;
	
	/**
	 * method to return the events the subscriber is interested in
	 * @return bit mask of the INTERESTED_PROBE_* events
	 */
	public int getEventsInterestedIn();  // Events the party is interested in
	
	/**
	 * probe callback
	 * @param request
	 * @param response
	 * @param serviceName
	 */
	public void beforeSERVLETRequest(HttpServletRequest request,HttpServletResponse response, String serviceName);
	
	/**
	 * probe callback
	 * @param request
	 * @param response
	 * @param serviceName
	 */
	public void afterSERVLETRequest(HttpServletRequest request,HttpServletResponse response, String serviceName);
	
	/**
	 * probe callback
	 * @param serviceName
	 * @param methodName
	 * @param signature
	 */
	public void beforeEJBRequest(String serviceName, String methodName, String signature);
	
	/**
	 * probe callback
	 */
	public void afterEJBRequest();
	
	/**
	 * probe callback
	 * @param destination
	 * @param connFactory
	 * @param sender
	 */
	public void beforeJMSRequestSend(String destination, String connFactory, QueueSender sender);
	
	/**
	 * probe callback
	 * @param destination
	 * @param connFactory
	 * @param browser
	 */
	public void beforeJMSRequestBrowse(String destination, String connFactory, QueueBrowser browser);
	
	/**
	 * probe callback
	 * @param destination
	 * @param connFactory
	 * @param receiver
	 */
	public void beforeJMSRequestReceive(String destination, String connFactory, MessageConsumer receiver);
	
	/**
	 * probe callback
	 * @param destination
	 * @param connFactory
	 * @param publisher
	 */
	public void beforeJMSRequestPublish(String destination, String connFactory, TopicPublisher publisher);
	
	/**
	 * probe callback
	 */
	public void afterJMSRequestSend();
	
	/**
	 * probe callback
	 */
	public void afterJMSRequestBrowse();
	
	/**
	 * probe callback
	 */
	public void afterJMSRequestReceive();
	
	/**
	 * probe callback
	 */
	public void afterJMSRequestPublish();
	
	/**
	 * probe callback
	 * @param mq
	 * @param queue
	 * @param op
	 */
	public void beforeMQRequestBrowse(String mq, String queue, Object op);

	/**
	 * probe callback
	 * @param mq
	 * @param queue
	 * @param op
	 */
	public void beforeMQRequestGet(String mq, String queue, Object op);

	/**
	 * probe callback
	 * @param mq
	 * @param queue
	 * @param op
	 */
	public void beforeMQRequestPut(String mq, String queue, Object op);

	/**
	 * probe callback
	 * @param mq
	 * @param queue
	 */
	public void beforeMQRequest(String mq, String queue);

	
	/**
	 * probe callback
	 * @param mq
	 * @param queue
	 * @param op
	 */
	public void afterMQRequestBrowse(String mq, String queue, Object op);

	/**
	 * probe callback
	 * @param mq
	 * @param queue
	 * @param op
	 */
	public void afterMQRequestGet(String mq, String queue, Object op);

	/**
	 * probe callback
	 * @param mq
	 * @param queue
	 * @param op
	 */
	public void afterMQRequestPut(String mq, String queue, Object op);

	/**
	 * probe callback
	 * @param mq
	 * @param queue
	 */
	public void afterMQRequest(String mq, String queue);
	
	/**
	 * probe callback
	 * @param databaseName
	 * @param queryStatement
	 * @param op
	 */
	public void beforeJdbcStatement(String databaseName, String queryStatement, Object op);

	/**
	 * probe callback
	 */
	public void afterJdbcStatement();
	
	/**
	 * probe callback
	 * @param factoryName
	 */
	public void beforeJcaExecute(String factoryName);

	/**
	 * probe callback
	 */
	public void afterJcaExecute();
	
	/**
	 * probe callback
	 * @param nameInContext
	 * @param nameInNamespace
	 */
	public void beforeJndiLookup(String nameInContext, String nameInNamespace);
	
	/**
	 * probe callback
	 */
	public void afterJndiLookup();
	
	public void beforeDataSourceGetConnection(DataSource dataSource);
	public void afterDataSourceGetConnection(DataSource dataSource, Connection connection);
}
