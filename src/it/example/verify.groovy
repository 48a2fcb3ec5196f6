// Checks what the start-script goal wrote for this example at package, then uses it
def bin = new File(basedir, 'target/bin')

// Job 1: service.sh with every #{name} filled; the set options land before -jar, blank ones not
def sh = new File(bin, 'service.sh').text
assert sh.startsWith('APP_NAME=example-1.0-dev\n')
assert !sh.contains('#{')
assert sh.contains('-Dspring.profiles.active=dev \\\n')
assert sh.contains('               -Dspring.resources.static-locations=file:../static/ -Xmx1024m -Xms1024m'
        + ' -Xmn512m -Xss512k \\\n               -jar ../lib/example-1.0.jar \\\n')

// Job 2: service.bat is the one java line, static-locations after -jar
assert new File(bin, 'service.bat').text == 'java -server -Dname=example-1.0-dev -Dloader.path=../lib/libs' +
        ' -Dspring.profiles.active=dev -Dspring.config.location=../config/ -Xmx1024m -Xms1024m -Xmn512m' +
        ' -Xss512k -jar ../lib/example-1.0.jar --spring.resources.static-locations=file:../static/'

// Job 3: the written script starts, reports and stops the example jar
// Runs a command in dir; gives [exit code, output]
def exec = { File dir, List<String> command ->
    def p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start()
    def out = p.inputStream.text
    [p.waitFor(), out]
}
def run = { String word -> exec(bin, ['sh', 'service.sh', word])[1] }
def waitFor = { Closure<Boolean> done ->
    for (int i = 0; i < 100 && !done(); i++) Thread.sleep(200)
    done()
}
def nohup = new File(basedir, 'target/nohup')
try {
    assert run('start').contains('example-1.0-dev is start running')
    assert waitFor { nohup.exists() && nohup.text.contains('example is up') }
    assert run('status') ==~ /(?s)example-1.0-dev is running\. Pid is \d+\s*/
    assert run('stop').contains('example-1.0-dev is stop')
    assert waitFor { run('status').contains('example-1.0-dev is NOT running.') }
    assert run('stop').contains('example-1.0-dev is not running')
    assert run('bogus').contains('Usage: sh service.sh [start|stop|restart|status]')
} finally {
    run('stop')
}

// Job 4: a write that fails (service.sh is now a folder that is not empty) fails the build
new File(bin, 'service.sh').delete()
new File(bin, 'service.sh/keep').mkdirs()
def mvn = new File(System.getProperty('maven.home'), 'bin/mvn').path
def (code, out) = exec(basedir, [mvn, '-o', '-B', "-Dmaven.repo.local=$localRepositoryPath".toString(), 'package'])
assert code != 0
assert out.contains('Error creating file')
