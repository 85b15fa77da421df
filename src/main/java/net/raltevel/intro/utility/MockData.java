/*
 * Builds fixed in-memory sample model objects. These are one organization, empty incoming and
 * outgoing message lists, one trigger, and two search-result contacts with networks. Every call
 * creates new lists and new objects, so a caller can change what it gets without affecting later
 * calls. The one exception is inside mockSearchResults, where the same network object is given to
 * both contacts.
 */
package net.raltevel.intro.utility;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.models.Contact;
import net.raltevel.intro.models.Message;
import net.raltevel.intro.models.Network;
import net.raltevel.intro.models.Organization;
import net.raltevel.intro.models.Title;
import net.raltevel.intro.models.Trigger;

/**
 * Class to store mock data
 */
public class MockData {

    public static List<Organization> mockOrganizations() {
        List<Organization> orgs = new ArrayList<>();

        Organization organization = new Organization();
        organization.setGuid("6");
        organization.setName("Who@");
        organization.setCount(25);
        orgs.add(organization);

        return orgs;
    }

    /**
     * Returns new, empty, mutable lists; there are no sample messages.
     */
    public static List<Message> mockIncomingMessages() {
        return new ArrayList<>();
    }

    public static List<Message> mockOutgoingMessages() {
        return new ArrayList<>();
    }

    public static List<Trigger> mockTriggers() {
        List<Trigger> triggers = new ArrayList<>();

        // The trigger gets its own organization object with the same guid, name and count as the
        // one in mockOrganizations, not the same instance.
        Organization org = new Organization();
        org.setGuid("6");
        org.setName("Who@");
        org.setCount(25);

        Trigger trigger = new Trigger();
        trigger.setOrganization(org);
        trigger.setMatches(33);
        triggers.add(trigger);

        return triggers;
    }

    /**
     * The organizations and titles here are built from a name string with their one-argument
     * constructors, unlike the setter-built organizations above.
     */
    public static List<Contact> mockSearchResults() {
        List<Contact> contacts = new ArrayList<>();

        Contact contact = new Contact();
        contact.setLabel("Daffy Duck");
        Organization organization = new Organization("Acme Inc.");
        contact.setOrganization(organization);
        Title title = new Title("Senior Software Developer");
        contact.setTitle(title);
        contacts.add(contact);

        Contact contact2 = new Contact();
        contact2.setLabel("Bugs Bunny");
        Organization organization2 = new Organization("Acme Inc.");
        contact2.setOrganization(organization2);
        Title title2 = new Title("CEO");
        contact2.setTitle(title2);
        contacts.add(contact2);

        Network personalNetwork = new Network();
        personalNetwork.setType(Network.NetworkType.NETWORK_TYPE_PERSONAL);
        Network friendNetwork = new Network();
        friendNetwork.setType(Network.NetworkType.NETWORK_TYPE_FRIEND);
        Network workNetwork = new Network();
        workNetwork.setType(Network.NetworkType.NETWORK_TYPE_ORGANIZATION);
        Network coworkerNetwork = new Network();
        coworkerNetwork.setType(Network.NetworkType.NETWORK_TYPE_GROUP);
        // Networks are added to the list returned by getNetworks, so that getter must return a
        // live, mutable list for these additions to stay on the contact.
        contact.getNetworks().add(personalNetwork);
        contact.getNetworks().add(friendNetwork);
        contact.getNetworks().add(workNetwork);
        // workNetwork is the same instance in both contacts, so a change made to it through one
        // contact also shows in the other.
        contact2.getNetworks().add(workNetwork);
        contact2.getNetworks().add(coworkerNetwork);

        return contacts;
    }

}
