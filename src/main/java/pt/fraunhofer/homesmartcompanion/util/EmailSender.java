/*
 * Builds and sends MIME mail through the javax.mail API. The constructor fixes the SMTP session
 * settings once, with the server and port read from ProjectProperties, and registers this instance
 * as the session's authenticator. sendEmail then turns an Email into a multipart message with a
 * text part plus file attachments, sends it synchronously, and reports the outcome through the
 * optional SendCallback.
 */
package pt.fraunhofer.homesmartcompanion.util;

import android.util.Log;

import java.security.Security;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail over SMTP with STARTTLS to the server that project.properties names. This instance is its own Authenticator for the
 * session.
 */
public class EmailSender extends Authenticator {

    private static final String logTag = "g";
    private final Session session;
    private final String senderAddress = "noreply@sender.example";
    private final SendCallback sendCallback;

    static {
        // Runs once when the class is loaded, before any session is created.
        Security.getProviders();
    }

    public EmailSender(SendCallback sendCallback) {
        this.sendCallback = sendCallback;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", ProjectProperties.smtpServer);
        // Tells JavaMail not to wait for the server's reply to QUIT when closing the connection.
        props.setProperty("mail.smtp.quitwait", "false");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", ProjectProperties.smtpPort);
        props.put("mail.smtp.starttls.enable","true");

        // Passing this makes the session call getPasswordAuthentication when the server asks for
        // login, which mail.smtp.auth turns on.
        this.session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Returns fixed credentials whose user name matches senderAddress.
        return new PasswordAuthentication("noreply@sender.example", "SMTP_PASSWORD_PLACEHOLDER");
    }

    /**
     * Sends an eMail object.
     * @param email is the eMail object.
     */
    public void sendEmail(Email email) {
        // A null email is reported as a NullPointerException with a null email argument, and
        // nothing is sent.
        if (email == null) {
            if (sendCallback != null) {
                sendCallback.onResult(null, new NullPointerException());
            }
            return;
        }

        String subject = email.getSubject();
        String body = email.getBody();
        String toAddress = email.getRecipients();
        long sentDate = email.getTimestamp();
        MimeMessage message = new MimeMessage(session);

        try {
            message.setFrom(new InternetAddress(senderAddress));
            message.setSubject(subject);
            message.setSentDate(new Date(sentDate));

            if (toAddress.indexOf(',') > 0) {
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress));
            } else {
                message.setRecipient(Message.RecipientType.TO, new InternetAddress(toAddress));
            }

            // Message body
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(body);

            // Parts of the message
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            // Checks if has any attachments
            if (email.hasAttachments()) {
                for (Email.Attachment attachment : email.getAttachmentsList()) {
                    // The first attachment without a uri or filename ends the loop, so it and
                    // every later attachment are left out, while the message is still sent with
                    // the parts already added.
                    if (attachment.getUri() == null || attachment.getFilename() == null) {
                        Log.w(logTag, "Empty attachment uri/filename!");
                        break;
                    }

                    BodyPart attachmentBodyPart = new MimeBodyPart();

                    FileDataSource source = new FileDataSource(attachment.getUri());
                    attachmentBodyPart.setDataHandler(new DataHandler(source));
                    attachmentBodyPart.setFileName(attachment.getFilename());

                    multipart.addBodyPart(attachmentBodyPart);
                }
            }

            // Sets the message with all its parts
            message.setContent(multipart);
            // Sends the message
            Transport.send(message);

            // Reached only after Transport.send returns, so success is reported on the calling
            // thread once the network exchange has finished.
            if (sendCallback != null) {
                sendCallback.onResult(email, null);
            }

        } catch (Exception e) {
            // Any failure, from address parsing to sending, lands here and is passed to the
            // callback together with the email.
            e.printStackTrace();

            if (sendCallback != null) {
                sendCallback.onResult(email, e);
            }
        }
    }

    public interface SendCallback {
        void onResult(Email email, Exception exception);
    }
}
