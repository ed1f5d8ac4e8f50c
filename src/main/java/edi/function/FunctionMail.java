/*
 * Emails the error text collected while importing a message to the partner addresses held by the
 * function, using the server settings of the "Smtp" parameter section. The recipient field is read
 * and cleared first, so those addresses serve one message only. Nothing is sent without
 * recipients, without error text, or without a configured server. Success or failure is written to
 * the function's log file, and no exception leaves the method.
 */
package edi.function;

import edi.AppParams;
import edi.AppResources;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import tangram.library.TngUtilities;

/** Sends the errors of an imported message to the partner over the server of the "Smtp" section. */
public class FunctionMail {
    /** Sends the function's errors, if any, to its partner's e-mail; the partner's e-mail is then cleared for the next message. */
    public static void sendErrors(FunctionAbstract f, String fileName) {
        String to = f.extEmails;
        // The field is cleared before any early return, so addresses left over from this message
        // cannot receive a later message's errors.
        f.extEmails = null;
        if (TngUtilities.isEmpty(to) || f.resultBuilder.length() == 0) {
            return;
        }
        AppParams.Section smtp = AppResources.getParams().getSubParams("Smtp");
        if (TngUtilities.isEmpty(smtp.get("server"))) {
            return;
        }
        // An empty user name becomes null. This switches SMTP authentication off below and makes
        // Transport.send connect without credentials.
        String user = TngUtilities.isEmpty(smtp.get("pouzivatel")) ? null : smtp.get("pouzivatel");
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", smtp.get("server"));
            props.put("mail.smtp.port", String.valueOf(smtp.getInt("port", 25)));
            props.put("mail.smtp.auth", String.valueOf(user != null));
            MimeMessage msg = new MimeMessage(Session.getInstance(props));
            if (TngUtilities.isEmpty(smtp.get("odosielatel"))) {
                // Without a configured sender, setFrom() takes the address from the mail session's
                // properties.
                msg.setFrom();
            } else {
                msg.setFrom(new InternetAddress(smtp.get("odosielatel")));
            }
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            msg.setSubject("Chyby pri importe EDI správy " + f.module + " " + fileName, "UTF-8");
            msg.setText(f.resultBuilder.toString(), "UTF-8");
            Transport.send(msg, user, smtp.get("heslo"));
            f.logFile.write("Chyby importu odoslané na " + to);
        } catch (Exception e) {
            f.logFile.write("Email na " + to + " sa nepodarilo odoslať: " + e);
        }
    }
}
