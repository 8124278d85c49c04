/*
 * Starts the program by building a MainWindow and calling its Display method.
 */
import GUI.MainWindow;

public class dftpdi {

    /** Creates a new instance of dftpdi */
    public dftpdi() {

    }
    public static void main(String[] args) {

                new MainWindow().Display();
    }

}
