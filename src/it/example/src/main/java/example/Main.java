package example;

/** Prints one line, then stays up for two minutes unless it is stopped first. */
public class Main {
    public static void main(String[] args) throws InterruptedException {
        System.out.println("example is up");
        Thread.sleep(120000);
    }
}
