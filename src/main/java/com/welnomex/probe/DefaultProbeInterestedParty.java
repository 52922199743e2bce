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
 * The <code>DefaultProbeInterestedParty</code> class is a base class
 * that provides default implementation of <code>IProbeInterestedParty</code>
 * methods. This permits a concrete class to only provide those
 * methods that it requires.
 */
public abstract class DefaultProbeInterestedParty
    implements IProbeInterestedParty {

  public static final String COPYRIGHT =
      "Licensed Materials - Property of Example Corp\n\n"
            + "5724-L62\n\n"
            + "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"
            + "@(#)35 1.7 ppe.probe/src/java/com/welnomex/probe/DefaultProbeInterestedParty.java, am_ppe.probe, itcam61_refresh, 20071106122007 3/20/06 23:20:40\n\n";

  //  -------------------------------------------------------------------------
  //        Overridden methods - IProbeInterestedParty
  //  -------------------------------------------------------------------------

  /**
   * Answer those events which the receiver is interested in being called
   * back for an event.
   * 
   * @return the value zero (0) as a default value
   */
  public int getEventsInterestedIn() {
    return 0;
  }

  /**
   * SERVLET Request: before servicing of a request.
   * 
   * @param httpRequest the <tt>HttpServletRequest</tt> object
   * @param httpResponse the <tt>HttpServletResponse</tt> object
   * @param servletClsName the name of the class
   */
  public void beforeSERVLETRequest(
    HttpServletRequest httpRequest,
    HttpServletResponse httpResponse,
    String servletClsName) {
    // default does nothing
  }

  /**
   * SERVLET Request: after servicing of a request.
   * 
   * @param httpRequest the <tt>HttpServletRequest</tt> object
   * @param httpResponse the <tt>HttpServletResponse</tt> object
   * @param servletClsName the name of the class
   */
  public void afterSERVLETRequest(
    HttpServletRequest httpRequest,
    HttpServletResponse httpResponse,
    String servletClsName) {
    // default does nothing
  }

  /**
   * EJB Request: before a method is about to be invoked.
   * 
   * @param clsName the class being called.
   * @param methName the method being called.
   * @param pkKey the string which provides the primary key.
   */
  public void beforeEJBRequest(String clsName, String methName, String pkKey) {
    // default does nothing
  }

  /**
   * EJB Request: after a method is about to be invoked.
   */
  public void afterEJBRequest() {
    // default does nothing
  }

  /**
   * JMS Queue: before a JMS message is about to be sent.
   * 
   * @param queueName the queue name
   * @param provUrl the provider URL
   * @param jmsQueue the <tt>QueueSender</tt> object
   */
  public void beforeJMSRequestSend(
    String queueName,
    String provUrl,
    QueueSender jmsQueue) {
    // default does nothing
  }

  /**
   * JMS Queue: before a JMS queue/sub is about to be browsed.
   * 
   * @param queueName the queue name
   * @param provUrl the provider URL
   * @param browser the <tt>QueueBrowser</tt> object
   */
  public void beforeJMSRequestBrowse(
    String queueName,
    String provUrl,
    QueueBrowser browser) {
    // default does nothing
  }

  /**
   * JMS Queue: before a JMS receive is about to be called.
   * 
   * @param qtName the queue/topic name
   * @param provUrl the provider URL
   * @param consumer the <tt>MessageConsumer</tt> object
   */
  public void beforeJMSRequestReceive(
    String qtName,
    String provUrl,
    MessageConsumer consumer) {
    // default does nothing
  }

  /**
   * JMS Topic: before a JMS topic is about to be published.
   * 
   * @param queueName the topic name
   * @param provUrl the provider URL
   * @param topicPublisher the <tt>TopicPublisher</tt> object
   */
  public void beforeJMSRequestPublish(
    String queueName,
    String provUrl,
    TopicPublisher topicPublisher) {
    // default does nothing
  }

  /**
   * JMS Queue: after a JMS message is about to be sent.
   */
  public void afterJMSRequestSend() {
    // default does nothing
  }

  /**
   * JMS Queue: after a JMS queue/sub is about to be browsed. 
   */
  public void afterJMSRequestBrowse() {
    // default does nothing
  }

  /**
   * JMS Queue: after a JMS receive is about to be called.
   */
  public void afterJMSRequestReceive() {
    // default does nothing
  }

  /**
   * JMS Topic: after a JMS topic is about to be published.
   */
  public void afterJMSRequestPublish() {
    // default does nothing
  }

  /**
   * MQ Request: before a MQ Series Queue/Topic is about to be browsed.
   * 
   * @param qmgr the queue manager
   * @param qname the queue name
   * @param mqObject the MQ object
   */
  public void beforeMQRequestBrowse(
    String qmgr,
    String qname,
    Object mqObject) {
    // default does nothing
  }

  /**
   * MQ Request: before a MQ Series queue message is about to be received.
   * 
   * @param qmgr the queue manager
   * @param qname the queue name
   * @param mqObject the MQ object
   */
  public void beforeMQRequestGet(
    String qmgr,
    String qname,
    Object mqObject) {
    // default does nothing
  }

  /**
   * MQ Request: before a MQ Series queue message is about to be sent.
   * 
   * @param qmgr the queue manager
   * @param qname the queue name
   * @param mqObject the MQ object
   */
  public void beforeMQRequestPut(
    String qmgr,
    String qname,
    Object mqObject) {
    // default does nothing
  }

  /**
   * MQ Request: before a MQ Series request is about to be called.
   * 
   * @param qmgr the queue manager
   * @param reqType the request type
   */
  public void beforeMQRequest(String qmgr, String reqType) {
    // default does nothing
  }

  /**
   * MQ Request: after a MQ Series Queue is about to be browsed.
   * 
   * @param qmgr the queue manager
   * @param qname the queue name
   * @param mqObject the MQ object
   */
  public void afterMQRequestBrowse(
    String qmgr,
    String qname,
    Object mqObject) {
    // default does nothing
  }

  /**
   * MQ Request: after a MQ Series queue message is about to be received.
   * 
   * @param qmgr the queue manager
   * @param qname the queue name
   * @param mqObject the MQ object
   */
  public void afterMQRequestGet(
    String qmgr,
    String qname,
    Object mqObject) {
    // default does nothing
  }

  /**
   * MQ Request: after a MQ Series queue message is about to be sent.
   * 
   * @param qmgr the queue manager
   * @param qname the queue name
   * @param mqObject the MQ object
   */
  public void afterMQRequestPut(
    String qmgr,
    String qname,
    Object mqObject) {
    // default does nothing
  }

  /**
   * MQ Request: after a MQ Series request is about to be called. 
   * 
   * @param qmgr the queue manager
   * @param reqType the request type
   */
  public void afterMQRequest(String qmgr, String reqType) {
    // default does nothing
  }

  /**
   * JDBC Statement: before a JDBC statement is about to be executed. 
   * 
   * @param sqlText the SQL being executed
   * @param datasourcename the data source name
   * @param sqlStatement the statement object
   */
  public void beforeJdbcStatement(
    String sqlText,
    String datasourcename,
    Object sqlStatement) {
    // default does nothing
  }

  /**
   * JDBC Statement: after a JDBC statement is about to be executed. 
   */
  public void afterJdbcStatement() {
    // default does nothing
  }

  /**
   * JCA Execute: before a JCA Execute is about to be executed. 
   * 
   * @param eisname the EIS name
   */
  public void beforeJcaExecute(String eisname) {
    // default does nothing
  }

  /**
   * JCA Execute: after a JCA Execute is about to be executed. 
   */
  public void afterJcaExecute() {
    // default does nothing
  }

  /**
   * JNDI: Before looking up a JNDI object
   * 
   * @param jndiName the name of the object
   * @param lurl the url used to obtain the object
   */
  public void beforeJndiLookup(String jndiName, String lurl) {
    // default does nothing
  }

  /**
   * JNDI: After looking up a JNDI object 
   */
  public void afterJndiLookup() {
    // default does nothing
  }

  /**
   * DataSource: Before getting a connection. 
   * 
   * @param ds the <tt>DataSource</tt> object
   */
  public void beforeDataSourceGetConnection(DataSource ds) {
    // default does nothing
  }

  /**
   * DataSource: After getting a connection. 
   * 
   * @param ds the <tt>DataSource</tt> object
   * @param conn the connection object
   */
  public void afterDataSourceGetConnection(
    DataSource ds,
    Connection conn) {
    // default does nothing
  }
}
